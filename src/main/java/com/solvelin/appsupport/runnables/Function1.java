package com.solvelin.appsupport.runnables;

/** A task that takes one argument and returns a value; the return type comes first. */
public interface Function1<R, A> {
	R run(A a);
}
