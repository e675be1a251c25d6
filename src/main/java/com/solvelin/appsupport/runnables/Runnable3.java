/*
 * Callback that takes three arguments and returns nothing.
 */
package com.solvelin.appsupport.runnables;

public interface Runnable3<A, B, C> {
	void run(A a, B b, C c);
}
