/*
 * Callback that takes two arguments, such as a result and an error.
 */
package com.solvelin.appsupport.runnables;

public interface Runnable2<A, B> {
	void run(A a, B b);
}
