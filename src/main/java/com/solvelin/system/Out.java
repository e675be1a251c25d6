package com.solvelin.system;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** When the return value looks final/readonly (clone/copy)
 * but in fact is a direct, untampered reference to an internal object.
 * So even though it's a copy, you can easily mutate the original reference, causing big problems:
 	 Point2 method1(A a) {
	 	return a.point;
 	 }
	 void method2() {
	 	Point2 a;
	 	a = method1(a);
	 	// same as: a.point.x++:
	 	a.x++; 
 	 }
 * * */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface Out {}
