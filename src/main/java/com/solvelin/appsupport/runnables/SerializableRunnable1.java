package com.solvelin.appsupport.runnables;

import java.io.Serializable;

/** A Runnable1 that can be kept in serialized state (e.g. inside a StaticRequestCallback). */
public interface SerializableRunnable1<A> extends Runnable1<A>, Serializable {
}
