/*
 * Hosts the renderer's GLSurfaceView and turns touch and mouse-wheel input into tap, drag and
 * pinch calls on an OnInteractionListener. onTouchEvent first offers each raw event to the
 * listener; only if it is unhandled, and both renderer and listener are set, does a small state
 * machine in interactionMode run. startX_vv, startY_vv and startDist_v hold the reference point of
 * the last reported step, so drag and pinch values are deltas since the previous move. Exceptions
 * are caught here, and any other than NoSelectedTabFoundException goes to the editor activity when
 * one exists.
 */
package com.solvelin.tengine.views;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.tengine.renderer.TRenderer;

/**
 * Wraps the renderer view and passes the touch events to the interaction listener
 */
public class TRendererView extends FrameLayout {

	@Nullable
	protected TRenderer renderer;

	/** OnInteractionListener into which the interactions are pushed for processing */
	@Nullable
	protected OnInteractionListener onInteractionListener;

	public TRendererView(Context context) {
		this(context, null);
	}

	public TRendererView(Context context, AttributeSet attributes) {
		super(context, attributes);
		touchSlop_v = AH.px(getContext(), TOUCH_SLOP_DP);
	}

	@Nullable
	public TRenderer getRenderer() {
		return renderer;
	}

	public void setRenderer(@Nullable TRenderer renderer) {
		this.renderer = renderer;
		if (renderer != null) {
			// The GL view is added first, then an empty View is added on top of it.
			GLSurfaceView glSurfaceView = renderer.createGLSurfaceView(getContext());
			addView(glSurfaceView);
			View v2 = new View(getContext());
			addView(v2);
			renderer.requestRender();
		}
	}

	/** Interface via which the events are pushed */
	public void setOnInteractionListener(@NonNull OnInteractionListener onInteractionListener) {
		this.onInteractionListener = onInteractionListener;
	}

	public static final float TOUCH_SLOP_DP = 6;
	/**
	 * Set in the constructor from TOUCH_SLOP_DP and compared squared against finger movement.
	 */
	protected float touchSlop_v = -1;
	/**
	 * DOWN starts TAP, moving past the slop makes DRAG, a second pointer makes PINCH, and lifting
	 * one of two pointers makes PINCH_DRAG, where one-finger motion is reported as onPinch with
	 * scale 1.
	 */
	enum InteractionMode {NONE, TAP, DRAG, PINCH, PINCH_DRAG}
	protected InteractionMode interactionMode;

	protected float startX_vv, startY_vv;
	protected float startDist_v;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// try original, if handled, return
			if (onInteractionListener != null ? onInteractionListener.onTouchEvent(event) : false)
				return true;

			if (renderer != null && onInteractionListener != null)
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						interactionMode = InteractionMode.TAP;
						startX_vv = event.getX();
						startY_vv = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						// A tap fires at the lift position; ending from PINCH reports nothing.
						if (interactionMode == InteractionMode.TAP) {
							onInteractionListener.onTap(event.getX(), event.getY());
						} else if (interactionMode == InteractionMode.DRAG || interactionMode == InteractionMode.PINCH_DRAG) {
							onInteractionListener.onDragEnd();
						}
						interactionMode = InteractionMode.NONE;
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						interactionMode = InteractionMode.PINCH;
						startX_vv = _getCenterX_vv(event);
						startY_vv = _getCenterY_vv(event);
						startDist_v = _getDist_v(event);
						break;
					case MotionEvent.ACTION_POINTER_UP:
						interactionMode = InteractionMode.PINCH_DRAG;
						// With two pointers the one still down has the other index; later move
						// events read it as index 0 through getX().
						int otherpointer = event.getActionIndex() == 0 ? 1 : 0;
						startX_vv = event.getX(otherpointer);
						startY_vv = event.getY(otherpointer);
						break;
					case MotionEvent.ACTION_MOVE:
						if (interactionMode == InteractionMode.TAP || interactionMode == InteractionMode.DRAG || interactionMode == InteractionMode.PINCH_DRAG) {
							float dx_vv = event.getX() - startX_vv;
							float dy_vv = event.getY() - startY_vv;
							// Start dragging only if finger is dragged far enough, otherwise it's tap
							if (interactionMode == InteractionMode.TAP && (dx_vv * dx_vv + dy_vv * dy_vv) >= (touchSlop_v * touchSlop_v))
								interactionMode = InteractionMode.DRAG;
							if (interactionMode == InteractionMode.DRAG || interactionMode == InteractionMode.PINCH_DRAG) {
								if (interactionMode == InteractionMode.DRAG)
									onInteractionListener.onDrag(dx_vv, dy_vv);
								else
									onInteractionListener.onPinch(1, dx_vv, dy_vv);
								// Resetting the reference makes the next delta incremental.
								startX_vv = event.getX();
								startY_vv = event.getY();
							}
						} else if (interactionMode == InteractionMode.PINCH) {
							float scale = _getDist_v(event) / startDist_v;
							float dx = _getCenterX_vv(event) - startX_vv;
							float dy = _getCenterY_vv(event) - startY_vv;

							float x_v = renderer.getViewWidth_v() / 2;
							float y_v = renderer.getViewHeight_v() / 2;
							// TODO rename dX to dX_ZoomRef_v
							float dX1 = x_v - startX_vv, dX = dX1 * (scale - 1);
							float dY1 = y_v - startY_vv, dY = dY1 * (scale - 1);
							dx += dX;
							dy += dY;
							onInteractionListener.onPinch(scale, dx, dy);
							startX_vv = _getCenterX_vv(event);
							startY_vv = _getCenterY_vv(event);
							startDist_v = _getDist_v(event);
						}
						break;
				}
		} catch (TEApplication.NoSelectedTabFoundException ignored) {
		} catch (Throwable t) {
			TEEditorActivity activity = TEApplication.getEditorIfAny();
			if (activity != null)
				activity.handleException(t, false);
		}
		// The event is always reported as consumed, even when nothing acted on it.
		return true;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Joystick move events are consumed with no action.
		if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				return true;
			}
		if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_HOVER_MOVE:
					return true;
				case MotionEvent.ACTION_SCROLL:
					// Each wheel step v gives scale 1.1^v, e.g. +1 gives 1.1 and -1 about 0.909,
					// with no pan.
					float mScaleFactor = (float) Math.pow(1.1f, event.getAxisValue(MotionEvent.AXIS_VSCROLL));
					if (onInteractionListener != null)
						onInteractionListener.onPinch(mScaleFactor, 0, 0);
					return true;
			}
		}
		return super.onGenericMotionEvent(event);
	}

	/**
	 * Reads pointers 0 and 1 only, so the event must carry at least two; any further pointers are
	 * ignored.
	 */
	protected float _getCenterX_vv(MotionEvent event) {
		return (event.getX(1) + event.getX(0)) / 2;
	}

	protected float _getCenterY_vv(MotionEvent event) {
		return (event.getY(1) + event.getY(0)) / 2;
	}

	protected float _getDist_v(MotionEvent event) {
		float dX = event.getX(1) - event.getX(0);
		float dY = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(dX * dX + dY * dY);
	}


	/**
	 * dx and dy are view-coordinate deltas since the previous callback, and onPinch with scale 1
	 * is a one-finger pan after a pinch.
	 */
	public interface OnInteractionListener {
		boolean onTouchEvent(MotionEvent event); // returns true if event was handled

		void onTap(float x, float y);

		void onPinch(float scale, float dx, float dy);

		void onDrag(float dx, float dy);

		void onDragEnd();
	}

}
