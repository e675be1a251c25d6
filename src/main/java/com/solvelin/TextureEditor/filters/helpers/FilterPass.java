package com.solvelin.TextureEditor.filters.helpers;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.TextureEditor.helpers.GeomHelper;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.system.In;
import com.solvelin.tengine.context.TContext;
import com.solvelin.tengine.context.TEgl;
import com.solvelin.tengine.textures.TStoreTexture;

import java.util.ArrayList;
import java.util.List;

/** Represents a FilterProgram with additional info/settings */
public class FilterPass {
	
	public enum DistortionLevel {NONE, SOFT, STRONG}
	
	@NonNull
	public final FilterProgram filterProgram;
	
	@Nullable
	public TContext.BlendMode blendMode;
	
	/**
	 * Assigning this field directly leaves outTextureBounds_cc as it was; setOutBounds_cc()
	 * updates both.
	 */
	public RectF outBounds_cc;
	
	/** Rounded-out outBounds_cc, clamped to the max image size */
	public Rect outTextureBounds_cc;
	
	/**
	 * A slow last pass makes normalize() append a base pass.
	 */
	public boolean isSlow = false;
	/** If the filter output is high variance; normalize() then appends a base pass after it. */
	public boolean isHighVariance = false;
	/** False if normalize() must not end the queue with this pass. */
	public boolean canBeOutputPass = true;
	/**
	 * STRONG distortion on the last pass makes normalize() append a base pass; NONE and SOFT do
	 * not.
	 */
	@NonNull
	public DistortionLevel distortionLevel = DistortionLevel.NONE;

	
	@Nullable
	private List<PreDrawListener> preDrawListeners;
	@Nullable
	private List<PostDrawListener> postDrawListeners;

	
	public FilterPass(@NonNull FilterProgram filterProgram, @NonNull @In RectF outBounds_cc, @Nullable PreDrawListener preDrawListener) {
		this.filterProgram = filterProgram;
		// Goes through the setter so that outTextureBounds_cc is set from the start.
		setOutBounds_cc(outBounds_cc);
		
		if(preDrawListener != null)
			addPreDrawListener(preDrawListener);
	}
	
	public FilterPass(@NonNull FilterProgram filterProgram, @NonNull RectF outBounds_cc) {
		this(filterProgram, outBounds_cc, null);
	}
	
	
	/**
	 * Stores the given RectF itself, not a copy, and derives outTextureBounds_cc from it. Only the
	 * texture bounds are trimmed to TEgl.getMaxImageSize(), with left/top kept. For example, a
	 * width of 5000 with a max of 4096 gives right = left + 4096. outBounds_cc itself keeps its
	 * full size.
	 */
	public void setOutBounds_cc(@NonNull @In RectF outBounds_cc) {
		this.outBounds_cc = outBounds_cc;
		outTextureBounds_cc = GeomHelper.roundOut(outBounds_cc);
		
		// fit to max image size
		Point maxSize = TEgl.getMaxImageSize();
		if(outTextureBounds_cc.width() > maxSize.x)
			outTextureBounds_cc.right = outTextureBounds_cc.left + maxSize.x;
		if(outTextureBounds_cc.height() > maxSize.y)
			outTextureBounds_cc.bottom = outTextureBounds_cc.top + maxSize.y;
	}
	
	
	/** The listener gets called before the pass is drawn */
	public void addPreDrawListener(@NonNull PreDrawListener listener) {
		// The list is created on first use. Listeners run in the order they were added, and the
		// same listener added twice runs twice.
		if(preDrawListeners == null)
			preDrawListeners = new ArrayList<PreDrawListener>();
		preDrawListeners.add(listener);
	}
	
	/** The listener gets called after the pass is drawn */
	public void addPostDrawListener(@NonNull PostDrawListener listener) {
		if(postDrawListeners == null)
			postDrawListeners = new ArrayList<PostDrawListener>();
		postDrawListeners.add(listener);
	}
	
	
	/**
	 * Does nothing when no listener was ever added.
	 */
	public void onPreDraw(@Nullable TStoreTexture inTexture, @NonNull RectF inBounds_cc) {
		if(preDrawListeners != null)
			for(PreDrawListener l : preDrawListeners)
				l.run(this, inTexture, inBounds_cc);
	}
	
	public void onPostDraw() {
		if(postDrawListeners != null)
			for(PostDrawListener l : postDrawListeners)
				l.run(this);
	}
	
	@Override
	public String toString() {
		return OH.format(this, "filter=%s, bounds=%s", filterProgram, outBounds_cc);
	}
	
	
	//
	// Inner interfaces
	
	/** Listener for onPreDraw() - inTexture may be null */
	public interface PreDrawListener {
		void run(@NonNull FilterPass fp, @Nullable TStoreTexture inTexture, @NonNull RectF inBounds_cc);
	}
	
	public interface PostDrawListener {
		void run(FilterPass fp);
	}
}
