package com.solvelin.system;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** "final" keyword modifier makes reference immutable, not the properties of the object.
 <br/>So a class can be both final AND mutable, or static AND mutable, etc...
 If you have such immutable-looking object, make sure you clarify this
 intention through the @Immutable annotation */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface Immutable {}
