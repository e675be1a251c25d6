package com.solvelin.system;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** When the argument is declared as final (read-only)
 * but we want to mark the implementation that it only reads from this arg,
 * not changing it (which in turn can have effects on the original caller)
 * Since:
 	 void method1(@ReadOnly Point2 point) {
	 	point.x++; // Is this clearly an error?
 	 }
	 // But what if we received Point2 and only change its coordinates:
	 void method2(Point2 point) {
	 	method1(point); // error: point.x++
	 	point.x++; // ok
}
 * */
@Target({ElementType.PARAMETER, ElementType.METHOD})
public @interface In {}
