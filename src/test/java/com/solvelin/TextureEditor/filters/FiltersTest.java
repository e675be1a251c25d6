/*
 * Checks filter details that only show up in generated shaders and in copied objects. The uniform
 * test reads each filter's fragment shader by reflection on TProgram's private source method and
 * mold field. It then walks the filter's class chain down to FilterProgram and matches every
 * TUniform field against a uniform declaration. Other tests cover blend operation ids, a two-stop
 * gradient ramp, the independence of a duplicated Laplace filter, and the texture size of a
 * bounds-preserving pass queue.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solvelin.TextureEditor.EditorTestBase;
import com.solvelin.TextureEditor.filters.abstracts.BlendFilter;
import com.solvelin.TextureEditor.filters.bitmap.Gradient;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.TextureEditor.tools.filters.ChromeKeyTool;
import com.solvelin.TextureEditor.tools.filters.DiffuseTool;
import com.solvelin.TextureEditor.tools.filters.DissolveTool;
import com.solvelin.TextureEditor.tools.filters.FilterTool;
import com.solvelin.TextureEditor.tools.filters.FourColorTool;
import com.solvelin.TextureEditor.tools.filters.HSVAdjustTool;
import com.solvelin.TextureEditor.tools.filters.MarbleTool;
import com.solvelin.tengine.programs.TProgram;
import com.solvelin.tengine.programs.vars.uniforms.TUniform;

import android.content.Intent;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FiltersTest extends EditorTestBase {

	/** A uniform whose name the mold lacks is left undeclared, and its value never reaches the shader. */
	@Test
	public void theSixAddedFiltersDeclareEveryUniformTheirToolSets() throws Exception {
		start(new Intent(Intent.ACTION_MAIN));
		FilterTool.Info<?>[] infos = {ChromeKeyTool.getNewInfo(), DiffuseTool.getNewInfo(), DissolveTool.getNewInfo(),
			FourColorTool.getNewInfo(), HSVAdjustTool.getNewInfo(), MarbleTool.getNewInfo()};
		Method source = TProgram.class.getDeclaredMethod("_getFragmentShaderSource", String.class);
		Field mold = TProgram.class.getDeclaredField("fragmentMold");
		source.setAccessible(true);
		mold.setAccessible(true);
		for (FilterTool.Info<?> info : infos) {
			// Each tool's first preset builds a filter for a 40x30 rect, and its fragment shader
			// is produced from that filter's own mold.
			Object filter = info.getPresets()[0].createFilter(new Rect(0, 0, 40, 30));
			String shader = (String) source.invoke(filter, mold.get(filter));
			// The walk stops before FilterProgram, so only fields on the filter's own classes are
			// checked; the pattern requires the word uniform, a type word, the field name and a
			// semicolon.
			for (Class<?> c = filter.getClass(); c != FilterProgram.class; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (TUniform.class.isAssignableFrom(f.getType()))
						assertTrue(c.getSimpleName() + " " + f.getName(),
							Pattern.compile("uniform \\w+ " + f.getName() + ";").matcher(shader).find());
		}
	}

	@Test
	public void blendOperationIdsRoundTrip() {
		// Id 0 must map to NORMAL, and every operation's id must map back to that operation.
		assertEquals(BlendFilter.BlendOperation.NORMAL, BlendFilter.BlendOperation.getById(0));
		for (BlendFilter.BlendOperation op : BlendFilter.BlendOperation.values())
			assertEquals(op, BlendFilter.BlendOperation.getById(op.getId()));
	}

	@Test
	public void gradientMapsTwoStopsToA256EntryRamp() {
		byte rgb = (byte) LookupFilter.Type.RGB.getId();
		int[] map = new Gradient(new int[]{0, 255}, new int[]{Color.RED, Color.BLUE}, new byte[]{rgb, rgb}).getMap();
		assertEquals(256, map.length);
		// Stops at 0 and 255 make a linear ramp: index 51 is one fifth of the way, so red is 255 ×
		// 4/5 = 204 (0xcc) and blue is 255 × 1/5 = 51 (0x33), giving 0xffcc0033.
		assertArrayEquals(new int[]{Color.RED, 0xffcc0033, Color.BLUE}, new int[]{map[0], map[51], map[255]});
	}

	/** A copy (as an undo step keeps one) holds its own settings when the original is edited */
	@Test
	public void aDuplicatedLaplaceFilterKeepsItsOwnContrast() {
		LaplaceFilter filter = new LaplaceFilter(1, false);
		LaplaceFilter copy = (LaplaceFilter) filter.duplicate();
		filter.rangePass.u_contrast.set(3);
		// The copy was made while the contrast was 1, so setting the original's contrast to 3 must
		// leave the copy at 1.
		assertEquals(1, copy.rangePass.u_contrast.get(), 0);
	}

	/** A layer drawn within its own bounds (as its thumbnail is) gets pass textures of that size after a filter that grows them */
	@Test
	public void aBoundsPreservingQueueSizesItsTexturesToTheStartBounds() throws Exception {
		start(new Intent(Intent.ACTION_MAIN));
		// The queue is built on the worker, and its maximum texture size is read there after the
		// shear passes are queued; it must equal the 40x30 start rect.
		Point size = onWorker(() -> {
			FilterPassQueue queue = new FilterPassQueue(new RectF(0, 0, 40, 30), true);
			new ShearFilter(4, 0).queuePasses(queue);
			return queue.getMaxTextureSize();
		});
		assertEquals(new Point(40, 30), size);
	}
}
