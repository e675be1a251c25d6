/*
 * Switches to a comma-decimal default locale and inspects the fragment sources that the Gaussian
 * and sharpen filters generate, checking that their numeric literals use decimal points. The
 * default locale is captured when the test object is created and restored after each test. This
 * matters because Locale.setDefault changes the locale for the whole JVM and would otherwise leak
 * into later tests.
 */
package com.solvelin.TextureEditor.filters.abstracts;

import android.content.Intent;
import android.graphics.RectF;

import com.solvelin.TextureEditor.EditorTestBase;
import com.solvelin.TextureEditor.filters.GaussianFilter;
import com.solvelin.TextureEditor.filters.SharpenFilter;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Numbers written into generated shader code stay GLSL numbers whatever the device's locale. */
public class ConvolveShaderLocaleTest extends EditorTestBase {

	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private static void assertGlslNumbers(String source) {
		// Requires at least one literal such as " 0.25" after a sign or a space, and rejects any
		// digit-comma-digit run that a comma locale would print.
		assertTrue(source, Pattern.compile("[-+ ]\\d+\\.\\d+").matcher(source).find());
		assertFalse(source, Pattern.compile("\\d,\\d").matcher(source).find());
	}

	@Test
	public void gaussianAndSharpenShadersUseDecimalPointsUnderACommaLocale() throws Exception {
		Locale.setDefault(Locale.GERMANY);
		// Proves the switch took effect: plain String.format now prints 0,5 for one half.
		assertEquals("0,5", String.format("%.1f", 0.5f));

		// the engine reads the GL limits for the passes' bounds, off the UI thread of a started editor
		start(new Intent(Intent.ACTION_MAIN));
		FilterPassQueue queue = onWorker(() -> {
			FilterPassQueue q = new FilterPassQueue(new RectF(0, 0, 100, 100));
			new GaussianFilter(2.5f).queuePasses(q);
			return q;
		});
		// A Gaussian filter built with 2.5 queues two one-dimensional convolve passes, and each is
		// checked below with its sum placeholder filled in.
		assertEquals(2, queue.size());
		for (int i = 0; i < queue.size(); i++) {
			String source = ((Convolve1DPass) queue.get(i).filterProgram)._getFragmentShaderSource("{SUM}");
			assertTrue(source, source.contains("sum += "));
			assertGlslNumbers(source);
		}

		String sharpen = new SharpenFilter(0.5f)._getFragmentShaderSource("{CONVOLUTION}");
		assertTrue(sharpen, sharpen.contains("-u_amount"));
		assertGlslNumbers(sharpen);
	}
}
