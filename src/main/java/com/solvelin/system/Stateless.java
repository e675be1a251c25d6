package com.solvelin.system;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Class should be considered stateless, limiting all of its fields to containing only flags and non-user data.
 * User data shall not be transfered through stateless instances
 * The purpose of stateless objects is to be able to switch (even after creation) between reusable and non-reusable instances without affecting external code */
@Target(ElementType.TYPE)
public @interface Stateless {}
