/*
 * Draws a minimap in the bottom-right corner of the viewport when the visible area does not
 * contain the whole canvas. It draws two filled rectangles through one shared
 * StrokeRectangleFilter: first the whole canvas scaled to fit a 70x70 px box, then the visible
 * area at the same scale. The visible area is shifted by how far the view centre is from the
 * canvas centre. Both positions are worked out in GL normalized coordinates from pixel offsets.
 */
package com.solvelin.TextureEditor.documents.drawables;

import android.opengl.Matrix;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.TextureEditor.filters.patterns.StrokeRectangleFilter;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.system.ScaleMode;
import com.solvelin.tengine.drawables.TDrawable;
import com.solvelin.tengine.gl.XGLH;
import com.solvelin.tengine.renderer.TRenderer;

/**
 The minimap drawn over the canvas when the visible area doesn't contain the whole canvas
 */
public class MiniMap extends TDrawable<FilterProgram>
{
	public static final long serialVersionUID = 6236760570125346995L;
	
	/**
	 * The strokes have zero alpha, so only the fill shows.
	 */
	@ColorInt
	private static final int CANVAS_STROKE = 0x00000000, CANVAS_FILL = 0xFFF8F8F8;
	
	@ColorInt
	private static final int VIEW_STROKE = 0x00000000, VIEW_FILL = 0xFFE0E0E0;
	
	private final StrokeRectangleFilter strokeRectangleFilter = new StrokeRectangleFilter();
	
	// ///////////////
	// DRAWING
	
	/**
	 Draw the map (small rectangle for whole document) and map-view (rectangle for visible area (size and position))
	 <b>in viewport coordinates</b>.
	 */
	@Override
	public void draw(@Nullable TRenderer renderer)
	{
		if(renderer == null) {
			throw new IllegalArgumentException();
		}
		
		// Nothing is drawn while the whole canvas is already visible.
		if(renderer.getViewRect().contains(renderer.getCanvasRect()))
			return;
		
		XGLH.embark("canvas-view-map");
		
		final float canvasWidth = renderer.getCanvasWidth(), canvasHeight = renderer.getCanvasHeight();
		float viewWidth = renderer.getViewWidth_v(), viewHeight = renderer.getViewHeight_v();
		
		// minimap size
		BaseActivity editor;
		try {
			editor = TEApplication.getEditor();
		}
		catch(TEApplication.NoActiveEditorFoundException e) {
			return; // no active editor
		}
		// Sizes go through the editor's px() conversion, so the box is 70 by 70 units with a
		// 10-unit margin on the right and a 20-unit margin at the bottom.
		final int wpx = editor.px(70), hpx = editor.px(70);
		final int xpx = editor.px(10), // right edge
		ypx = editor.px(20); // bottom edge
		float strokeWidthpx = editor.px(1);
		
		// ratio + size + position
		float ratio = ScaleMode.FIT.getRatio(canvasWidth, canvasHeight, wpx, hpx);
		// One ratio scales both rectangles, so the view rectangle stays in proportion to the
		// canvas rectangle.
		float canvasWidth1 = canvasWidth * ratio, canvasHeight1 = canvasHeight * ratio;
		
		// //////////////////////
		// document size
		synchronized(strokeRectangleFilter) {
			float[] matrix = _getViewMatrixIdentity();
			// Converts the pixel distance from the right and bottom edges into normalized
			// coordinates. For a 1000 px wide view, xpx+wpx = 80 gives 1 - 160/1000 = 0.84.
			Matrix.translateM(matrix, 0, 1 - ((xpx + wpx) * 2f) / viewWidth, -1 + ((ypx + hpx) * 2f) / viewHeight, 0f);
			Matrix.scaleM(matrix, 0, canvasWidth1 / viewWidth, canvasHeight1 / viewHeight, 1f);
			strokeRectangleFilter.setColors(CANVAS_FILL, CANVAS_STROKE);
			// The stroke is given as a fraction of the rectangle's own scaled size, so after
			// scaling it stays strokeWidthpx wide.
			strokeRectangleFilter.setStrokeSize(strokeWidthpx / canvasWidth1, strokeWidthpx / canvasHeight1);
			strokeRectangleFilter.setVertexTransform(matrix);
			strokeRectangleFilter.draw();
		}
		
		// //////////////////////
		// visible area size
		float width1 = renderer.getCanvasSizeX(viewWidth) * ratio, height1 = renderer.getCanvasSizeY(viewHeight) * ratio;
		
		// offset of the view center from the canvas center, scaled to the minimap
		float zoomOffsetX = (renderer.getViewCenterX() - canvasWidth / 2f) * ratio, zoomOffsetY = (renderer.getViewCenterY()
		                                                                                           - canvasHeight / 2f) * ratio;
		
		// translate into gl values
		synchronized(strokeRectangleFilter) {
			float[] matrix = _getViewMatrixIdentity();
			// The offsets are subtracted inside the pixel distance. A larger X offset moves the
			// rectangle right, and a larger Y offset moves it down, relative to the canvas
			// rectangle.
			Matrix.translateM(matrix, 0, 1 - ((xpx + wpx) - zoomOffsetX) * 2f / viewWidth, -1 + ((ypx + hpx) - zoomOffsetY) * 2f / viewHeight, 0f);
			Matrix.scaleM(matrix, 0, width1 / viewWidth, height1 / viewHeight, 1f);
			strokeRectangleFilter.setColors(VIEW_FILL, VIEW_STROKE);
			// The stroke is divided by this rectangle's own size, not the canvas rectangle's, so
			// both outlines come out the same width.
			strokeRectangleFilter.setStrokeSize(strokeWidthpx / width1, strokeWidthpx / height1);
			strokeRectangleFilter.setVertexTransform(matrix);
			strokeRectangleFilter.draw();
		}

		XGLH.finish("canvas-view-map");
	}
}
