package com.solvelin.appsupport.runnables;

/** A task that returns a value. */
public interface Function<R> {
	R run();
}
