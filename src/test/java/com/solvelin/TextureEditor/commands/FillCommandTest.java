/*
 * Calls FillCommand's static fillBitmap directly on small bitmaps, passing a fill colour, a seed x
 * and y, a tolerance and a keep-transparency flag, and checks the pixels written into the
 * destination.
 */
package com.solvelin.TextureEditor.commands;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FillCommandTest {

	@Test
	public void fillSeededOutsideTheBitmapCopiesTheSource() {
		Bitmap src = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		src.eraseColor(0xff112233);
		src.setPixel(3, 2, 0xff00ff00);
		Bitmap dst = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		// Seed x 8 is one past the last column of an 8-pixel-wide bitmap, so the destination must
		// equal the source, differing pixel included.
		FillCommand.fillBitmap(src, dst, 0xffff0000, 8, 2, 10, false);
		assertTrue(src.sameAs(dst));
	}

	@Test
	public void fillReachesASimilarPixelThatOpensARunAtTheRowEnd() {
		Bitmap src = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		src.eraseColor(0xff112233);
		src.setPixel(1, 0, 0xff00ff00);
		Bitmap dst = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		FillCommand.fillBitmap(src, dst, 0xffff0000, 0, 0, 0, false);
		// With tolerance 0 and the seed at (0,0), pixel (2,0) matches the seed but lies past the
		// differing pixel at (1,0), so the fill can only reach it through the row below.
		assertEquals(0xffff0000, dst.getPixel(2, 0));
	}

	@Test
	public void fullToleranceFillPreservingTransparencyKeepsTransparentPixels() {
		Bitmap src = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		src.setPixel(0, 0, 0xff112233);
		Bitmap dst = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		FillCommand.fillBitmap(src, dst, 0xffff0000, 0, 0, 255, true);
		assertEquals(0xffff0000, dst.getPixel(0, 0));
		// At full tolerance 255 with transparency kept, the opaque pixel takes the fill colour
		// while the transparent pixel's alpha stays 0.
		assertEquals(0, dst.getPixel(1, 0) >>> 24);
	}
}
