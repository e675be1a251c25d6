/*
 * Bitmap utilities built on Android graphics. They draw a source image into a new ARGB_8888 bitmap
 * of a chosen size, either fitted and centered or stretched. They also decode a file, build a
 * one-row bitmap from color ints, read image dimensions without decoding pixels and report whether
 * a bitmap uses premultiplied alpha.
 */
package com.solvelin.TextureEditor.helpers;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalvotec.utils.MemoryTrimmer;

import java.io.IOException;

public class BitmapHelper
{

	/**
	 * Shared default paint for drawing bitmaps; its set, setColor and setARGB overrides throw an
	 * Error so callers cannot change this single instance through them.
	 */
	private static Paint EMPTY_PAINT = new Paint()
	{

		private static final String ERROR_MESSAGE = "EMPTY_PAINT is read-only and must not be changed";

		@Override
		public void set(Paint src)
		{
			throw new Error(ERROR_MESSAGE);
		}

		@Override
		public void setColor(int color)
		{
			throw new Error(ERROR_MESSAGE);
		}

		@Override
		public void setARGB(int a, int r, int g, int b)
		{
			throw new Error(ERROR_MESSAGE);
		}

	};

	/**
	 * Picks the smaller of the two axis ratios so the whole image fits inside the view. For
	 * example, 200x100 into 100x100 gives 0.5 and 1.0, so the result is 0.5.
	 */
	private static float fitZoom(int imageWidth, int imageHeight, int viewWidth, int viewHeight)
	{
		final float zoomWidth = (float) viewWidth / imageWidth;
		final float zoomHeight = (float) viewHeight / imageHeight;
		return Math.min(zoomWidth, zoomHeight);
	}

	@NonNull
	public static Bitmap resizedBitmap(@NonNull Bitmap image, int width, int height, boolean keepAspectRatio)
	{
		// new / empty bitmap
		Bitmap resized = MemoryTrimmer.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(resized);

		// source size
		final int srcWidth = image.getWidth();
		final int srcHeight = image.getHeight();

		// transformation: fit image into background
		Matrix m = new Matrix();
		if (keepAspectRatio)
		{
			float zoomFit = fitZoom(srcWidth, srcHeight, width, height);
			m.setScale(zoomFit, zoomFit);
			// The translation is applied after the scale, so it is in output pixels and centers
			// the scaled image. In the 200x100 into 100x100 case, the scaled image is 100x50 and
			// is shifted by (0, 25), leaving transparent bars above and below.
			m.postTranslate((width - (srcWidth * zoomFit)) / 2, (height - (srcHeight * zoomFit)) / 2);
		}
		else
		{
			// stretch
			m.setScale((float) width / srcWidth, (float) height / srcHeight);
		}

		// draw image with transformation
		c.drawBitmap(image, m, EMPTY_PAINT);
		return resized;
	}

	@Nullable
	public static Bitmap tryLoadBitmap(@NonNull String filePath)
	{
		// BitmapFactory returns null when the file is missing or cannot be decoded, hence
		// @Nullable.
		return BitmapFactory.decodeFile(filePath, new BitmapFactory.Options());
	}

	@NonNull
	public static Bitmap createBitmap(@NonNull int[] colors)
	{
		Bitmap b = MemoryTrimmer.createBitmap(colors.length, 1, Bitmap.Config.ARGB_8888);
		// The stride equals the array length, so the colors fill one row from left to right.
		b.setPixels(colors, 0, colors.length, 0, 0, colors.length, 1);
		return b;
	}

	@AnyThread
	@NonNull
	public static Point getImageSize(@NonNull String filePath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the image header is read and decodeFile returns null; the size comes from outWidth
		// and outHeight, which are -1 when decoding fails.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		return new Point(options.outWidth, options.outHeight);
	}

	@AnyThread
	@NonNull
	public static Point getImageSize(@NonNull byte[] data) throws IOException
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		return new Point(options.outWidth, options.outHeight);
	}

	@SuppressLint("NewApi")
	public static boolean isPremultiplied(@NonNull Bitmap bitmap)
	{
		// Bitmap.isPremultiplied exists from API 17. Older versions are treated as premultiplied,
		// and the short-circuit keeps the call from running there, which is why the lint warning
		// is suppressed.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || bitmap.isPremultiplied();
	}

}
