/*
 * Holds a mutable integer width and height, serializable and printed as "WxH", e.g. 640x480.
 */
package com.solvelin.appsupport.graphics;

import java.io.Serializable;

/** Mutable integer width and height. */
public class Size implements Serializable {
	private static final long serialVersionUID = 1L;

	public int width, height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
