package com.solvelin.system;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Use this mostly when the argument is declared as final (read-only)
 * but we want to mark the implementation that it only reads from this arg,
 * not changing it (which in turn can have effects on the original caller)
 * Since:
 	 void method1(@ReadOnly Point2 point) {
	 	point.x++; // Is this clearly an error?
 	 }
	 // But what if we received Point2 but not the reference, so we dont change them (if we change them, we must change the internal values):
	 void method2(Point2 point) {
	 	method1(point); // error: point.x++
	 	point.x++; // ok
}
 * */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
public @interface ReadOnly {}
