/*
 * Defines the base of a document layer: a drawable whose location, size, opacity, blend mode and
 * name live in a serializable State object, and whose filters live in a Painter. Drawing goes
 * through draw, which skips hidden or empty layers and otherwise calls the subclass's
 * _drawFiltered. Rasterizing builds a throwaway Document holding a duplicate of the layer moved to
 * the origin, renders it into a new ImageLayer's texture and copies the state across. merge uses
 * the same kind of offscreen Document to flatten two layers into one. Because every geometric
 * accessor reads the State, replacing it with setState moves and resizes the layer at once.
 */
package com.solvelin.TextureEditor.documents.layers.abstracts;

import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.Painter;
import com.solvelin.TextureEditor.documents.layers.ImageLayer;
import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.helpers.GeomHelper;
import com.solvelin.TextureEditor.widgets.LayersView;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.system.In;
import com.solvelin.tengine.context.TContext;
import com.solvelin.tengine.context.TEgl;
import com.solvelin.tengine.drawables.TDrawable;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.gl.XGLH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformSampler2D;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;
import com.solvelin.tengine.renderer.TRenderer;
import com.solvelin.tengine.textures.TTexture;
import com.zalvotec.debug.D;
import com.zalvotec.helpers.Str;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Drawable with filters and position
 */
// Drawable without texture
public abstract class Layer<S extends Layer.State> extends TDrawable<FilterProgram>
{
	public static final long serialVersionUID = -7505542075747799643L;

	// ==============================================================
	// region Variables
	// ==============================================================

	protected Painter painter = new Painter();
	/**
	 * Process-wide counter shared by all layer subclasses, so each new layer gets the next id
	 * unless setId overrides it.
	 */
	public static final AtomicInteger nextId = new AtomicInteger(1);

	private int id = nextId.getAndIncrement();
	private boolean visible = true;
	/**
	 * Holds location, size, opacity, blend mode and name; the getters and setters below read and
	 * write it directly rather than keeping their own copies.
	 */
	@NonNull
	protected S state;

	// endregion Variables

	// ==============================================================
	// region Constructors
	// ==============================================================

	protected Layer(@NonNull S state)
	{
		this.state = state;
	}

	// endregion Constructors

	// ==============================================================
	// region Methods
	// ==============================================================

	/**
	 * Merges two layers into a new image layer covering both.
	 *
	 * @param layer1 First layer, displayed at top
	 * @param layer2 Second layer, displayed at bottom
	 * @return ImageLayer with merged layer1+layer2
	 */
	@NonNull
	@GLThread
	public static ImageLayer merge(@NonNull Layer layer1, @NonNull Layer layer2)
	{
		// The merged image covers the union of both bounds, e.g. layer1 at (10,20) sized 30x30 and
		// layer2 at (0,0) sized 20x20 give (0,0)-(40,50), so w=40 and h=50.
		Rect bounds = new Rect(layer1.getBounds());
		bounds.union(layer2.getBounds());
		int x = bounds.left;
		int y = bounds.top;
		int w = bounds.width();
		int h = bounds.height();
		Document document = new Document(w, h);
		document.setAliasingEnabled(false);
		document.setCanvasBackground(null);
		document.setDrawYFlipped(false);
		document.setClippingEnabled(false);
		// Centering the view on the document's own midpoint maps document pixels one-to-one onto
		// the w by h render.
		document.setViewCenter(w / 2f, h / 2f);

		// Duplicates are repositioned instead of the inputs, so the caller's layers keep their
		// locations; in the example above l1 lands at (10,20) and l2 at (0,0).
		Layer l1 = layer1.duplicate(false);
		Layer l2 = layer2.duplicate(false);
		l1.setLocation(layer1.getX() - x, layer1.getY() - y);
		l2.setLocation(layer2.getX() - x, layer2.getY() - y);

		// Passed as l2 then l1 to follow the documented roles of layer2 at the bottom and layer1
		// at the top.
		document.addLayers(l2, l1);

		TTexture tex = document.renderViewAsTexture(w, h);

		ImageLayer layer = new ImageLayer(tex);
		// Puts the result back at the union's origin in the caller's coordinates.
		layer.setLocation(x, y);
		layer.setName(layer1.getName() + " + " + layer2.getName());
		return layer;
	}

	private static void _setMergeVars(@NonNull Layer layer, @NonNull TUniformSampler2D u_texture_sampler,
									  @NonNull TUniformVec2 u_offset, @NonNull TUniformVec2 u_size,
									  float target_x, float target_y, float target_w, float target_h)
	{
		// Layer texture
		if (layer instanceof TextureLayer)
			u_texture_sampler.set(((TextureLayer) layer).getTexture());
		else
		{
			// Rasterize through behaviors
			ImageLayer il = layer.rasterize();
			u_texture_sampler.set(il.getTexture());
			TRenderer.GC();
		}

		// Offset/size
		u_offset.set((layer.getX() - target_x) / target_w, (layer.getY() - target_y) / target_h);
		u_size.set(layer.getWidth() / target_w, layer.getHeight() / target_h);
	}

	@NonNull
	@GLThread
	public ImageLayer rasterize()
	{
		// Painting bounds can extend past the layer bounds (e.g. through filters), so they are
		// rounded outward and turned into layer-relative coordinates: a layer at (100,50) with
		// painting bounds starting at (95.5,48) gives pb starting at (-5,-2).
		Rect pb = GeomHelper.roundOut(getPaintingBounds());
		pb.offset(-getX(), -getY());
		ImageLayer r = rasterize(pb);
		// Undoes the offset, placing the result at (95,48) in the example, where the painted
		// pixels actually sit.
		r.setLocation(getX() + pb.left, getY() + pb.top);
		return r;
	}

	/**
	 * Rasterize including filters.
	 *
	 * @param src_rect Portion of this layer to include (rel position to this.bounds)
	 * @return Rasterized {@code src_rect}
	 */
	@NonNull
	@GLThread
	public ImageLayer rasterize(@NonNull Rect src_rect)
	{
		return rasterize(src_rect.width(), src_rect.height(), new RectF(src_rect), null);
	}

	@NonNull
	@GLThread
	public ImageLayer rasterize(@IntRange(from = 1) int target_w, @IntRange(from = 1) int target_h,
								@Nullable RectF src_rect, @Nullable Rect dst_rect)
	{
		// The new layer is sized to the target; copyTo leaves width and height alone, so the
		// copied state keeps this size.
		ImageLayer rasterized_layer = new ImageLayer(target_w, target_h);
		// State
		state.copyTo(rasterized_layer.state, Layer.State.RASTERIZED_SUFFIX);

		// Filters: draw d to 0,0
		for (Filter f : painter.getFilters())
			f.offsetLocationVars(-getX(), -getY());

		drawReplaceTo(rasterized_layer.getTexture(), src_rect, dst_rect);

		// Filters
		for (Filter f : painter.getFilters())
			f.offsetLocationVars(getX(), getY());

		return rasterized_layer;
	}

	/**
	 * Draw but dismiss transparency by directly writing RGB to image.
	 * <p/>
	 * Also draw relative offset=0,0
	 * <p/>
	 * Draw on layer alone, don't include others.
	 */
	@GLThread
	public void drawReplaceTo(@NonNull TTexture dst_texture, @Nullable RectF src_rect, @Nullable Rect dst_rect)
	{
		// Paired with XGLH.finish in the finally block, so finish also runs when rendering throws.
		XGLH.embark("drawReplaceTo");

		try
		{
			// sort() reorders the caller's rects in place so left<=right and top<=bottom; null
			// means the whole layer as source and the whole texture as destination.
			if (src_rect != null)
				src_rect.sort();
			else
				src_rect = new RectF(0, 0, getWidth(), getHeight());
			if (dst_rect != null)
				dst_rect.sort();
			else
				dst_rect = new Rect(0, 0, dst_texture.getWidth(), dst_texture.getHeight());

			Document d = new Document(getWidth(), getHeight(), TEgl.contextShare());
			d.setCanvasBackground(null);
			d.setDrawYFlipped(false);
			// With blending off, rendered pixels overwrite the destination instead of being
			// composited onto it, which is what gives the replace behaviour.
			d.setBlendEnabled(false);
			d.setClippingEnabled(false);
			d.setViewCenter(src_rect.centerX(), src_rect.centerY());
			// Zoom is destination size over source size per axis: a 64x64 source into a 32x32
			// destination gives 0.5 on both axes.
			d.setViewZoom(dst_rect.width() / src_rect.width(), dst_rect.height() / src_rect.height());

			// A duplicate is moved to (0,0) so this layer's own location is never touched. It is drawn
			// opaque: the opacity stays a property of the state, which rasterize copies.
			Layer<S> l = duplicate(false);
			l.setLocation(0, 0);
			l.setOpacity(1);
			d.addLayers(l);

			d.renderViewToTexture(dst_texture, dst_rect);
		}
		finally
		{
			XGLH.finish("drawReplaceTo");
		}
	}

	// endregion Methods

	// ==============================================================
	// region Methods Setter/Getter
	// ==============================================================


	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public boolean getVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;

		// Listeners are told only when an editor activity currently exists; otherwise just the
		// flag changes.
		TEEditorActivity a = TEApplication.getEditorIfAny();
		if (a != null)
			a.getLayersView().onLayerVisibleChanged(this);
	}

	public float getOpacity()
	{
		return state.opacity;
	}

	public void setOpacity(float opacity)
	{
		state.opacity = opacity;
	}

	@Nullable
	public TContext.BlendMode getBlendMode()
	{
		return state.blendMode;
	}

	public void setBlendMode(@Nullable TContext.BlendMode mode)
	{
		state.blendMode = mode;
	}

	@Nullable
	public String getName()
	{
		return state.name;
	}

	public void setName(@Nullable String name)
	{
		state.name = name;

		// Unlike setVisible, this also tolerates an editor whose layers view is null.
		TEEditorActivity a = TEApplication.getEditorIfAny();
		if (a != null)
		{
			LayersView lv = a.getLayersView();
			if (lv != null)
				lv.onLayerNameChanged(this);
		}
	}

	public int getX()
	{
		return state.x;
	}

	public int getY()
	{
		return state.y;
	}

	public void setLocation(int x, int y)
	{
		state.x = x;
		state.y = y;
	}

	@IntRange(from = 1)
	@GLThread
	public int getWidth()
	{
		return state.width;
	}

	@IntRange(from = 1)
	@GLThread
	public int getHeight()
	{
		return state.height;
	}

	public void setSize(int width, int height)
	{
		state.width = width;
		state.height = height;
	}

	/**
	 * Bounds from location and size
	 */
	@NonNull
	@In
	public Rect getBounds()
	{
		// A fresh Rect on each call, so callers may modify it; right and bottom are exclusive,
		// e.g. x=10 and width=5 give right=15.
		return new Rect(state.x, state.y, state.x + state.width, state.y + state.height);
	}

	public void setRect(@NonNull Rect bounds)
	{
		// Location and size are stored separately in the state; the rect's width and height become
		// the new size.
		setLocation(bounds.left, bounds.top);
		setSize(bounds.width(), bounds.height());
	}

	@NonNull
	public Painter getPainter()
	{
		return painter;
	}

	@NonNull
	public RectF getPaintingBounds()
	{
		// Lets the painter widen the plain bounds to the area its filters actually touch.
		return painter.getPaintedBounds(getBounds());
	}

	@NonNull
	public S getState()
	{
		return state;
	}

	public void setState(@NonNull @In S state)
	{
		// Replaces location, size, opacity, name and blend mode together, since all of them are
		// read from the state.
		this.state = state;
	}

	// endregion Methods Setter/Getter

	// ==============================================================
	// region Methods Abstract/Override
	// ==============================================================

	public void addFilter(@NonNull Filter filter)
	{
		painter.add(filter);
	}

	public void removeFilter(@NonNull Filter filter)
	{
		painter.remove(filter);
	}

	public void clearFilters()
	{
		painter.clear();
	}

	/**
	 * debugging
	 */
	@NonNull
	public String __getFiltersDebug()
	{
		String r = "";
		for (Filter f : painter.getFilters())
		{
			if (r.length() > 0)
				r += ", ";
			// Shortens names for display: "GaussianBlurFilter" becomes "GaussianBlur", which is
			// longer than 5, so each capitalized word keeps its first two letters, giving "GaBl".
			String n = f.getClass().getSimpleName().replace("Filter", "");
			if (n.length() > 5)
				n = n.replaceAll("([A-Z][a-z])[a-z]+", "$1");
			r += n;
		}
		return r;
	}

	public void invalidate()
	{
		painter.invalidate();
	}

	@Override
	@GLThread
	// draw applies: filters, transparency, blending mode
	public void draw(@Nullable TRenderer renderer)
	{
		if (!visible)
			return;
		// A zero or negative size logs an error and draws nothing instead of rendering.
		if (state.width > 0 && state.height > 0)
		{
			_drawFiltered(renderer);
			return;
		}
		D.e("Invalid drawable size: " + state.width + "x" + state.height + ", this=" + this);
	}

	@GLThread
	protected abstract void _drawFiltered(@Nullable TRenderer renderer);

	public boolean contains(float px, float py)
	{
		// Half-open test matching getBounds: with x=10 and width=5, px 10 through 14.9 is inside
		// and 15 is not.
		return px >= state.x && px < state.x + state.width
			&& py >= state.y && py < state.y + state.height;
	}

	public int getVisualHash()
	{
		// Combines the painter's hash with the state's visual hash, which covers opacity only.
		return OH.hash(painter.hashCode(),
			state.getVisualHash());
	}

	@GLThread
	public abstract Layer<S> duplicate(boolean independent);

	// For override
	protected <L extends Layer> L _duplicateFieldsTo(L l)
	{
		// Gives the copy its own Painter built from this one, so later filter additions and
		// removals on either layer stay separate.
		l.painter = new Painter(painter);
		return l;
	}

	@Override
	public String toString()
	{
		return OH.format(this, true, "");
	}

	// endregion Methods Abstract/Override


	// ==============================================================
	// region Internal Classes
	// ==============================================================

	/**
	 * Serializable layer data
	 */
	public static class State implements Serializable
	{
		private static final long serialVersionUID = 370738163951059987L;
		/**
		 * Null makes copyTo keep the original name unchanged.
		 */
		static final String RASTERIZED_SUFFIX = null;
		public static final String COPY_SUFFIX = "copy";

		/**
		 * Group 1 is the base name and group 2 the optional number after " copy".
		 */
		static final Pattern NAME_DUPLICATE_SUFFIX_REGEX = Pattern.compile("^(.*) copy(?: (\\d+))?$");
		/**
		 * Separate from Layer.nextId, so a state's id and its layer's id are counted
		 * independently.
		 */
		static final AtomicInteger nextId = new AtomicInteger(1);

		public int id = nextId.getAndIncrement();

		@Nullable
		public String name;
		public int x, y;
		public float opacity = 1;
		@Nullable
		public TContext.BlendMode blendMode = null;

		@IntRange(from = 1)
		public int width;
		@IntRange(from = 1)
		public int height;

		public State(@IntRange(from = 1) int width, @IntRange(from = 1) int height)
		{
			this.width = width;
			this.height = height;
		}

		/**
		 * Only opacity contributes here; location, size, name and blend mode do not change this
		 * value.
		 */
		public int getVisualHash()
		{
			return OH.hash(opacity);
		}

		public State duplicate(boolean independent, @Nullable String suffix)
		{
			State s = new State(width, height);
			return copyTo(s, suffix);
		}

		/**
		 * Doesn't copy width/height
		 *
		 * @return Target
		 */
		protected <S extends State> S copyTo(@NonNull S s, @Nullable String suffix)
		{
			// A null name leaves the target's existing name as it is rather than clearing it.
			if (name != null)
			{
				if (suffix != null)
				{
					Matcher m = NAME_DUPLICATE_SUFFIX_REGEX.matcher(name);
					if (m.matches())
					{
						// Increments an existing copy number: "Sky copy 4" with suffix "copy"
						// becomes "Sky copy 5", and a name that does not match just gets " copy"
						// appended, e.g. "Sky" becomes "Sky copy".
						int n = 1;
						if (!Str.isEmpty(m.group(2)))
							n = Integer.parseInt(m.group(2));
						s.name = m.group(1) + " " + suffix + " " + (n + 1);
					}
					else
						s.name = name + " " + suffix;
				}
				else
					s.name = name;
			}
			s.x = x;
			s.y = y;
			s.opacity = opacity;
			// The blend mode is rebuilt through its copy constructor, so the two states do not
			// hold the same BlendMode object.
			s.blendMode = blendMode != null ? new TContext.BlendMode(blendMode) : null;
			return s;
		}

		public void markAsReadOnly()
		{
			// no impl
		}

		@Override
		public String toString()
		{
			return OH.format(this, "%s", _baseInfo());
		}

		protected String _baseInfo()
		{
			// Produces e.g. "xy=3,4, wh=64x32, opacity=1.0".
			return Str.format("xy=%d,%d, wh=%dx%d, opacity=%.1f", x, y, width, height, opacity);
		}

		@Override
		public int hashCode()
		{
			// Hashes by the counter-assigned id, so two states with identical fields still hash
			// differently.
			return id;
		}
	}
	// endregion Internal Classes
}
