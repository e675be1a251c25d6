package com.solvelin.TextureEditor.commands;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FillCommandTest {

	@Test
	public void fillSeededOutsideTheBitmapCopiesTheSource() {
		Bitmap src = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		src.eraseColor(0xff112233);
		src.setPixel(3, 2, 0xff00ff00);
		Bitmap dst = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		FillCommand.fillBitmap(src, dst, 0xffff0000, 8, 2, 10, false);
		assertTrue(src.sameAs(dst));
	}
}
