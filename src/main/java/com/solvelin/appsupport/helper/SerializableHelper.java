/*
 * Writes and reads an android Rect field by field on Java object streams, for classes that keep
 * rects in their own serialization.
 */
package com.solvelin.appsupport.helper;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Java serialization of Android classes that are not Serializable */
public class SerializableHelper {

	/** Writes the rect (may be null) */
	public static void writeRect(@NonNull ObjectOutputStream out, @Nullable Rect rect) throws IOException {
		// The presence flag lets null round-trip; readRect must read flag, left, top, right,
		// bottom in this same order.
		out.writeBoolean(rect != null);
		if (rect != null) {
			out.writeInt(rect.left);
			out.writeInt(rect.top);
			out.writeInt(rect.right);
			out.writeInt(rect.bottom);
		}
	}

	@Nullable
	public static Rect readRect(@NonNull ObjectInputStream in) throws IOException {
		if (!in.readBoolean())
			return null;
		// Java evaluates these initializers left to right, which keeps the read order matching
		// writeRect.
		int left = in.readInt(), top = in.readInt(), right = in.readInt(), bottom = in.readInt();
		return new Rect(left, top, right, bottom);
	}
}
