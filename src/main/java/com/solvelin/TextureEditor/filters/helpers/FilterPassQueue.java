package com.solvelin.TextureEditor.filters.helpers;

import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.system.In;
import com.solvelin.tengine.context.TContextShareLocal;

import java.io.Serializable;
import java.util.ArrayList;

/** Has a valid list of filters (queue) to be applied to an input layer data */
public class FilterPassQueue implements Serializable {
	private static final long serialVersionUID = 3352063826559592898L;
	
	
	//
	// static vars
	private static TContextShareLocal<FilterProgram> baseFiltersCache = new TContextShareLocal<FilterProgram>() {
		@Nullable
		@Override
		protected FilterProgram initialValue() {
			// addBase() takes its program from this holder, which builds it with createBase() when
			// it has none.
			return FilterProgram.createBase();
		}
	};
	
	//
	// vars
	@NonNull
	private RectF startBounds;
	
	/** If true, every added pass gets startBounds as its output bounds */
	private boolean forcePreserveBounds;
	
	
	private ArrayList<FilterPass> passes = new ArrayList<>();
	
	
	//
	// ctor
	
	public FilterPassQueue(@NonNull RectF startBounds_cc, boolean forcePreserveBounds) {
		this.startBounds = startBounds_cc;
		this.forcePreserveBounds = forcePreserveBounds;
	}
	
	public FilterPassQueue(@NonNull RectF startBounds_cc) {
		this(startBounds_cc, false);
	}
	
	
	//
	
	public FilterPass getLast() {
		// Returns null on an empty queue.
		return size() >= 1 ? get(size() - 1) : null;
	}
	
	/** Adds a new pass for the given filter; its output bounds are the previous pass's output bounds (or the start bounds) */
	public FilterPass add(@NonNull FilterProgram filter) {
		// The new pass shares the previous pass's RectF instance (or startBounds), so changing it
		// in place affects both passes.
		return add(new FilterPass(filter, getLastOutBounds_cc()));
	}
	
	public FilterPass add(@NonNull FilterPass filterPass) {
		
		passes.add(filterPass);
		
		// The setter replaces outBounds_cc and recomputes outTextureBounds_cc from it.
		if(forcePreserveBounds)
			filterPass.setOutBounds_cc(startBounds);
		return filterPass;
	}
	
	public FilterPass addBase() {
		return add(baseFiltersCache.get());
	}
	
	//
	
	public int size() {
		return passes.size();
	}
	
	@NonNull
	public FilterPass get(int index) {
		return passes.get(index);
	}
	
	public RectF getInBounds_cc(int index) {
		// Pass i reads what pass i-1 wrote, and the first pass reads startBounds. An index above
		// size() throws.
		return index == 0 ? startBounds : passes.get(index - 1).outBounds_cc;
	}
	
	@NonNull
	@In
	public RectF getLastOutBounds_cc() {
		return passes.size() == 0 ? startBounds : getLast().outBounds_cc;
	}
	
	@NonNull
	public Point getMaxTextureSize() {
		// An empty queue gives (0, 0).
		int w = 0, h = 0;
		for(FilterPass p : passes) {
			w = Math.max(w, p.outTextureBounds_cc.width());
			h = Math.max(h, p.outTextureBounds_cc.height());
		}
		return new Point(w, h);
	}
	
	
	//
	//
	// High-level funcs
	
	
	/** Appends a base pass if the queue is empty or its last pass is not fit to be the output pass */
	public void normalize() {
		FilterPass lastP = getLast();
		// Only AliasingLevel.NONE counts against the last pass here. Other levels, such as
		// CANVAS_VIEW, do not trigger a base pass by themselves.
		if(lastP == null || lastP.filterProgram.getFragmentAliasingLevel() == FilterProgram.AliasingLevel.NONE ||
				lastP.distortionLevel == FilterPass.DistortionLevel.STRONG || lastP.isHighVariance || lastP.isSlow || !lastP.canBeOutputPass)
			addBase();
	}
	
	
	@Override
	public String toString() {
		return OH.format(this, "size=%d", passes.size());
	}
	
}
