/*
 * Small math helpers for interpolation, angle conversion, clamping and tolerant float comparison.
 */
package com.solvelin.appsupport.helper;

/** Math helpers */
public class MH {
	private static final float EPSILON = 1e-5f;

	/** Linear interpolation: a at t=0, b at t=1 */
	public static float mix(float t, float a, float b) {
		return a + (b - a) * t;
	}

	public static float radFromDeg(float deg) {
		return (float) Math.toRadians(deg);
	}

	public static double degFromRad(double rad) {
		return Math.toDegrees(rad);
	}

	public static int clamp(int value, int min, int max) {
		// When min exceeds max, min wins.
		return Math.max(min, Math.min(max, value));
	}

	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	public static boolean almostEqual(float a, float b) {
		// The tolerance is relative above magnitude 1 and absolute below it: 1000 and 1000.005
		// match (limit 0.01), but 0 and 0.00002 do not (limit 0.00001).
		return Math.abs(a - b) <= EPSILON * Math.max(1, Math.max(Math.abs(a), Math.abs(b)));
	}
}
