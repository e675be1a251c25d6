package com.solvelin.tengine.gl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** All root callers to methods marked with this annotation MUST be from a Thread which has an EGL context */
@Target(value = { ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD })
public @interface GLThread {
}
