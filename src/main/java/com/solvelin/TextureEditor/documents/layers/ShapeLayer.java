/*
 * Draws a rectangle, ellipse or line into the layer's bounds through a ShapeFilter matching the
 * current shape. The shape and all its parameters live in the State, while the filter is derived
 * from it: setShape builds a new filter and pushes every state value into it, and _updateShapeData
 * refreshes size-dependent geometry whenever the size, stroke or a shape parameter changes.
 * setState and duplicate both go through setShape, so a restored or copied state always gets a
 * matching filter. Editing is handled by ShapeTool.
 */
package com.solvelin.TextureEditor.documents.layers;

import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.EditableLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.shapes.EllipseShapeFilter;
import com.solvelin.TextureEditor.filters.shapes.LineShapeFilter;
import com.solvelin.TextureEditor.filters.shapes.RectangleShapeFilter;
import com.solvelin.TextureEditor.filters.shapes.abstracts.ShapeFilter;
import com.solvelin.TextureEditor.tools.ShapeTool;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.system.In;
import com.solvelin.tengine.renderer.TRenderer;

public class ShapeLayer extends Layer<ShapeLayer.State> implements EditableLayer<ShapeLayer> {

	private static final long serialVersionUID = 4232039210413204943L;

	/**
	 * Each constant carries the string resource used as its display name.
	 */
	public enum Shape {
		RECTANGLE(R.string.t_Rectangle), ELLIPSE(R.string.t_Oval), LINE(R.string.t_Line);

		@StringRes
		public int nameResId;

		Shape(int nameResId) {
			this.nameResId = nameResId;
		}
	}

	/**
	 * Derived from the state and rebuilt by setShape; it is never copied between layers.
	 */
	private ShapeFilter shapeFilter;

	public ShapeLayer(int width, int height, @NonNull Shape shape) {
		// The State initializer supplies the defaults (rectangle, stroke 20), and setShape then
		// builds the filter from them.
		super(new State(width, height));
		setShape(shape);
	}

	private ShapeLayer(@NonNull State state, @NonNull Shape shape) {
		super(state);
		setShape(shape);
	}

	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
		_updateShapeData();
	}

	@NonNull
	public Shape getShape() {
		return state.shape;
	}

	public void setShape(@NonNull Shape shape) {
		state.shape = shape;
		// The color passed to each filter constructor is replaced right after by the state's fill
		// and stroke colors.
		if (shape == Shape.ELLIPSE)
			shapeFilter = new EllipseShapeFilter(0xFFFF0000);
		else if (shape == Shape.RECTANGLE)
			shapeFilter = new RectangleShapeFilter(0xFFFF0000);
		else if (shape == Shape.LINE)
			shapeFilter = new LineShapeFilter(0xFFFF0000);
		else
			throw new IllegalArgumentException("Unexpected layer shape: " + shape);
		// These must run after shapeFilter is assigned, because each setter writes into the filter
		// as well as into the state.
		setFillColor(state.fillColor);
		setStrokeColor(state.strokeColor);
		setStrokeSize(state.strokeSize);
		_updateShapeData();
	}

	@ColorInt
	public int getFillColor() {
		return state.fillColor;
	}

	public void setFillColor(@ColorInt int fillColor) {
		state.fillColor = fillColor;
		shapeFilter.setFillColor(fillColor);
	}

	public int getStrokeColor() {
		return state.strokeColor;
	}

	public void setStrokeColor(@ColorInt int strokeColor) {
		state.strokeColor = strokeColor;
		shapeFilter.setStrokeColor(strokeColor);
	}

	public float getStrokeSize() {
		return state.strokeSize;
	}

	public void setStrokeSize(float strokeSize) {
		// Stroke size also moves the line endpoints, so the whole geometry update runs rather than
		// just the filter setter.
		state.strokeSize = strokeSize;
		_updateShapeData();
	}

	// *** RECTANGLE ***

	public float getRectangleRoundnessSize() {
		return state.rectangleRoundnessSize;
	}

	public void setRectangleRoundnessSize(float rectangleRoundnessSize) {
		state.rectangleRoundnessSize = rectangleRoundnessSize;
		_updateShapeData();
	}

	// *** ELLIPSE ***

	public float getEllipseSweepAngle() {
		return state.ellipseSweepAngleDeg;
	}

	public void setEllipseSweepAngleDeg(float sweepAngleDeg) {
		state.ellipseSweepAngleDeg = sweepAngleDeg;
		_updateShapeData();
	}

	public float getEllipseStartAngle() {
		return state.ellipseStartAngleDeg;
	}

	public void setEllipseStartAngleDeg(float startAngleDeg) {
		state.ellipseStartAngleDeg = startAngleDeg;
		_updateShapeData();
	}

	// *** LINE ***

	public void setLineSlopePositive(boolean lineSlopePositive) {
		state.lineSlopePositive = lineSlopePositive;
		_updateShapeData();
	}

	// *** OVERRIDES ***

	@Override
	public void setState(@NonNull @In State state) {
		super.setState(state);
		// Rebuilds the filter for the incoming shape and pushes the state's values into it;
		// without this the filter would keep the previous shape's type and settings.
		setShape(state.shape);
	}

	@Override
	public ShapeLayer duplicate(boolean complete) {
		// ShapeLayer.State.duplicate ignores complete because all its fields are plain values; the
		// private constructor then builds a fresh filter through setShape.
		return _duplicateFieldsTo(new ShapeLayer(
				state.duplicate(complete, "copy"),
				state.shape
		));
	}

	@Override
	protected void _drawFiltered(@Nullable TRenderer parentRenderer) {
		painter.paint(shapeFilter, getBounds(), parentRenderer, this);
	}

	@Override
	@NonNull
	public Tool.Info<ShapeLayer> getEditToolInfo() {
		return ShapeTool.getNewInfo();
	}

	private void _updateShapeData() {
		float w = state.width, h = state.height;

		shapeFilter.setStrokeSize(state.strokeSize);
		if (state.shape == Shape.RECTANGLE) {
			RectangleShapeFilter rectangleShapeFilter = (RectangleShapeFilter) shapeFilter;
			// Corner radius is capped at half of each side; e.g. roundness 50 on a 200x60 layer
			// gives 50 horizontally and 30 vertically.
			float roundnessWidth = Math.min(state.rectangleRoundnessSize, w / 2);
			float roundnessHeight = Math.min(state.rectangleRoundnessSize, h / 2);
			rectangleShapeFilter.u_roundnessSize_c.set(roundnessWidth, roundnessHeight);
		} else if (state.shape == Shape.ELLIPSE) {
			EllipseShapeFilter ellipseShapeFilter = (EllipseShapeFilter) shapeFilter;
			ellipseShapeFilter.setEllipseSweepRange(state.ellipseStartAngleDeg, state.ellipseSweepAngleDeg);
		} else if (state.shape == Shape.LINE) {
			LineShapeFilter lineShapeFilter = (LineShapeFilter) shapeFilter;
			// Endpoints are inset by half the stroke so the stroke stays inside the bounds; e.g.
			// 100x50 with stroke 20 gives (10,40)-(90,10) when lineSlopePositive, else
			// (10,10)-(90,40).
			float strokeSizeHalf = state.strokeSize * 0.5f;
			if (state.lineSlopePositive)
				lineShapeFilter.setAB(strokeSizeHalf, h - strokeSizeHalf, w - strokeSizeHalf, strokeSizeHalf);
			else
				lineShapeFilter.setAB(strokeSizeHalf, strokeSizeHalf, w - strokeSizeHalf, h - strokeSizeHalf);
		}
	}

	public static class State extends Layer.State {

		private static final long serialVersionUID = 4075758904807391486L;

		@NonNull
		protected Shape shape;

		@ColorInt
		protected int fillColor;

		@ColorInt
		protected int strokeColor;

		@FloatRange(from = 0)
		protected float strokeSize;

		// *** RECTANGLE ***

		@FloatRange(from = 0)
		protected float rectangleRoundnessSize;

		// *** ELLIPSE ***

		protected float ellipseSweepAngleDeg;

		protected float ellipseStartAngleDeg;

		// *** LINE ***

		protected boolean lineSlopePositive;

		// *** CONSTRUCTOR(s) ***

		{
			shape = Shape.RECTANGLE;
			// Fill uses the same RGB as the stroke but with alpha 0xCC instead of 0xFF, so it is
			// partly transparent.
			fillColor = 0xCC9C927B;
			strokeColor = 0xFF9C927B;
			strokeSize = 20;

			// *** RECTANGLE ***

			rectangleRoundnessSize = 0;

			// *** ELLIPSE ***

			ellipseSweepAngleDeg = 0;
			ellipseStartAngleDeg = 0;

			// *** LINE ***

			lineSlopePositive = false;
		}

		public State(int width, int height) {
			super(width, height);
		}

		// *** METHODS ***

		@Override
		public int getVisualHash() {
			// Every shape field feeds into the hash alongside the base state's hash.
			return OH.hash(super.getVisualHash(), shape.hashCode(), OH.hash(fillColor), OH.hash(strokeColor),
				OH.hash(strokeSize), OH.hash(rectangleRoundnessSize), OH.hash(ellipseSweepAngleDeg),
				OH.hash(ellipseStartAngleDeg), OH.hash(lineSlopePositive));
		}

		@Override
		public State duplicate(boolean complete, @Nullable String tags) {
			// The new State first gets the initializer defaults, then copyTo overwrites every
			// shape field.
			State s = new State(width, height);
			return copyTo(s, tags);
		}

		/**
		 * Copies the shape fields, then delegates the base fields to Layer.State and returns the
		 * same subtype it was given.
		 */
		public <S extends State> S copyTo(@NonNull S state, @Nullable String tags) {

			state.shape = shape;
			state.fillColor = fillColor;
			state.strokeColor = strokeColor;
			state.strokeSize = strokeSize;

			// *** RECTANGLE ***

			state.rectangleRoundnessSize = rectangleRoundnessSize;

			// *** ELLIPSE ***

			state.ellipseSweepAngleDeg = ellipseSweepAngleDeg;
			state.ellipseStartAngleDeg = ellipseStartAngleDeg;

			// *** LINE ***

			state.lineSlopePositive = lineSlopePositive;

			return super.copyTo(state, tags);
		}
	}

}
