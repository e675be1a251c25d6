/*
 * Wraps one OpenGL ES 2D texture whose GL object is created lazily and separately in each context
 * share, through a per-share map whose initial value uploads pixels from the bitmap loader or
 * allocates a blank ARGB_8888 image of the stored size. Filter, wrap and mipmap settings live in
 * fields, and each setter binds the texture, sets the parameters and unbinds. Contents change
 * through setPixels, through drawCalls or clear rendering into it via a framebuffer, or through
 * drawing followed by invalidate, and every change takes a fresh dataId. GL-touching methods need
 * a current context on the calling thread. Static counters, a weak-reference registry and a
 * callback track instances and estimated VRAM.
 */
package com.solvelin.tengine.textures;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.AnyThread;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.loadables.MemoryBitmapLoadable;
import com.solvelin.TextureEditor.helpers.BitmapHelper;
import com.solvelin.TextureEditor.helpers.EditorHelper;
import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.appsupport.activity.state.AutoPersistable;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.appsupport.runnables.Function;
import com.solvelin.system.Stateless;
import com.solvelin.tengine.TFramebuffer;
import com.solvelin.tengine.context.TContext;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.context.TContextShareLocal;
import com.solvelin.tengine.context.TEgl;
import com.solvelin.tengine.exceptions.XGLException;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.gl.XGL;
import com.solvelin.tengine.gl.XGLH;
import com.solvelin.tengine.gl.XGLUtils;
import com.solvelin.tengine.loadables.BitmapLoadable;
import com.solvelin.tengine.programs.TProgram;
import com.zalvotec.debug.D;
import com.zalvotec.utils.MemoryTrimmer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static android.opengl.GLES20.GL_CLAMP_TO_EDGE;
import static android.opengl.GLES20.GL_LINEAR;
import static android.opengl.GLES20.GL_LINEAR_MIPMAP_LINEAR;
import static android.opengl.GLES20.GL_MIRRORED_REPEAT;
import static android.opengl.GLES20.GL_NEAREST;
import static android.opengl.GLES20.GL_NEAREST_MIPMAP_NEAREST;
import static android.opengl.GLES20.GL_REPEAT;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_MIN_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_S;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_T;

@Stateless
public class TTexture implements TTextureSection {
	private static final boolean DEBUG = false;
	public static final long serialVersionUID = -3133299518573361485L;

	/**
	 * Source of per-instance ids, starting at 1; atomic because textures can be constructed on any
	 * thread.
	 */
	private static AtomicInteger nextId = new AtomicInteger(1);
	/**
	 * Content-version counter: each content change takes a fresh value, so no two versions of any
	 * texture ever share a dataId.
	 */
	private static AtomicInteger nextDataId = new AtomicInteger(1);
	/**
	 * Every constructed or deserialized instance is added in _initTransients under a lock on this
	 * list; weak references keep the registry from holding textures alive.
	 */
	public static final List<WeakReference<TTexture>> allTexturesRefs = new ArrayList<>();
	/**
	 * Run after each VRAM estimate change; _updateVRAMInfo copies it to a local first so a
	 * concurrent reset between the null check and the call cannot make it null.
	 */
	public static Runnable onVRAMInfoChanged;

	// ========== BASICS ==========

	public enum Interpolation {
		NEAREST, LINEAR;
		/**
		 * A mipmap filter is chosen only when asked for and non-power-of-two textures are
		 * supported, the same condition _updateMipmaps uses to build levels; e.g. LINEAR with
		 * mipmapped true on such a device gives GL_LINEAR_MIPMAP_LINEAR, otherwise GL_LINEAR.
		 */
		public int getParam(boolean mipmapped) {
			if(mipmapped && TEgl.OES_texture_npot)
				return this == NEAREST ? GL_NEAREST_MIPMAP_NEAREST : GL_LINEAR_MIPMAP_LINEAR;
			else
				return this == NEAREST ? GL_NEAREST : GL_LINEAR;
		}
	}

	public enum Wrap {
		/**
		 * Each constant carries the GL enum that _applyWrap sets on both the S and T axes.
		 */
		CLAMP_TO_EDGE(GL_CLAMP_TO_EDGE), REPEAT(GL_REPEAT), MIRRORED_REPEAT(GL_MIRRORED_REPEAT);
		public int param;

		Wrap(int param) {this.param = param;}
	}

	/**
	 * Don't modify directly, use setters
	 */
	protected int
		id = nextId.getAndIncrement();
	private int
		dataId = nextDataId.getAndIncrement();
	@NonNull
	Interpolation magInterpolation = Interpolation.LINEAR, minInterpolation = Interpolation.LINEAR;
	@NonNull
	Wrap wrap = Wrap.CLAMP_TO_EDGE;
	/**
	 * useMipmaps selects the mipmap min filter, while generateMipmaps decides whether levels are
	 * built; the min filter is mipmapped only when both are true.
	 */
	boolean useMipmaps = true, generateMipmaps;
	private boolean readOnly = false;
	@Nullable
	String name;
	/**
	 * Size used for blank allocation; creation from a loader or bitmap overwrites it with the size
	 * actually uploaded.
	 */
	@IntRange(from = 1) protected int width, height;
	/**
	 * Maps each context share to this texture's GL name there; transient because GL names do not
	 * survive serialization, so readObject rebuilds it empty.
	 */
	private transient TContextShareLocal<Integer> textureGPUIDs;
	/**
	 * Source pixels; null means the contents exist only on the GPU, which is why invalidate clears
	 * it once drawing has changed them.
	 */
	@Nullable
	private AutoPersistable<BitmapLoadable> bitmapLoaderPersistable;
	public String __trace, __dataTrace;
	public int allocationSize = 0; // estimated VRAM usage in bytes

	/**
	 * Every constructor passes through here, so the per-share map and the registry entry exist
	 * before any other call.
	 */
	protected TTexture() {
		_initTransients();
	}

	public TTexture(@NonNull Point size, boolean generateMipmaps) {
		this(size.x, size.y, generateMipmaps);
	}
	/**
	 * Only validates and stores the size; no GL work happens until the first getTextureGPUID in a
	 * context. If the device maximum is 4096x4096, a 5000x10 request throws
	 * TextureSizeTooLargeException.
	 */
	public TTexture(int width, int height, boolean generateMipmaps) {
		this();
		Point maxImageSize = TEgl.getMaxImageSize();
		if(width > maxImageSize.x || height > maxImageSize.y)
			throw new TextureSizeTooLargeException(width, height);
		this.width = width;
		this.height = height;
		this.generateMipmaps = generateMipmaps;
	}

	public TTexture(@NonNull Bitmap bitmap, boolean generateMipmaps) {
		this(new MemoryBitmapLoadable(bitmap), generateMipmaps);
	}

	public TTexture(@NonNull int[] colors, boolean generateMipmaps) {
		this(BitmapHelper.createBitmap(colors), generateMipmaps);
	}

	/**
	 * Size is read from the loader up front so getWidth and getHeight work before any upload;
	 * creation later overwrites it with the loaded bitmap's size.
	 */
	public TTexture(@NonNull BitmapLoadable bitmapLoadable, boolean generateMipmaps) {
		this();
		setBitmapLoader(bitmapLoadable);
		this.generateMipmaps = generateMipmaps;
		Point bitmapSize = bitmapLoadable.getSize();
		width = bitmapSize.x;
		height = bitmapSize.y;
	}

	/**
	 * Keeps no totals itself; the arguments only feed the debug message, and listeners are just
	 * notified.
	 */
	private static void _updateVRAMInfo(int assignedVRAMChange, int countChange) {
		_debug("[TTexture] _updateVRAMInfo(assignedVRAMChange=" + EditorHelper.KB(assignedVRAMChange) + ", countChange=" + countChange + ")");

		Runnable onVRAMInfoChanged = TTexture.onVRAMInfoChanged;
		if(onVRAMInfoChanged != null)
			onVRAMInfoChanged.run();
	}

	private static String _getTrace() {
		return D.getTrace().replaceAll("com[.]byteexperts[.]", "");
	}

	// ========== OPERATIONS ==========

	@WorkerThread
	@GLThread
	public void setProperties(@Nullable Interpolation magInterpolation, @Nullable Interpolation minInterpolation, @Nullable Boolean useMipmaps) {
		// A null argument leaves that property unchanged, and GL is touched only if at least one
		// given value differs from the current one.
		boolean
			magDirty = magInterpolation != null && magInterpolation != this.magInterpolation,
			minDirty = minInterpolation != null && minInterpolation != this.minInterpolation,
			useMipmapsDirty = useMipmaps != null && useMipmaps != this.useMipmaps;
		if(magDirty || minDirty || useMipmapsDirty) {
			if(magInterpolation != null)
				this.magInterpolation = magInterpolation;
			if(minInterpolation != null)
				this.minInterpolation = minInterpolation;
			if(useMipmaps != null)
				this.useMipmaps = useMipmaps;
			// getTextureGPUID creates the texture in this context on first use, and that creation
			// already applies the fields set just above.
			XGL.glBindTexture(GL_TEXTURE_2D, getTextureGPUID());
			if(magDirty)
				_applyMagFilter();
			// The min filter depends on useMipmaps through _applyMinFilter, so a change of either
			// one reapplies it.
			if(minDirty || useMipmapsDirty)
				_applyMinFilter();
			XGL.glBindTexture(GL_TEXTURE_2D, 0);
		}
	}

	@GLThread
	public void invalidate() {
		// Read-only only logs a warning here, whereas setPixels throws.
		if(readOnly)
			D.w("[TTexture] invalidate() called on read-only texture: " + this);
		// Used after drawing changed the GPU contents: a new dataId marks the new version, and the
		// loader is dropped because it no longer matches, so autoPersist will read pixels back
		// instead.
		dataId = nextDataId.getAndIncrement();
		bitmapLoaderPersistable = null;
		if(generateMipmaps) {
			int textureId = getTextureGPUID();
			XGL.glBindTexture(GL_TEXTURE_2D, textureId);
			// Levels are rebuilt only for this context's texture object.
			_updateMipmaps(textureId);
			XGL.glBindTexture(GL_TEXTURE_2D, 0);
		}
	}

	@NonNull
	@GLThread
	public Bitmap readPixels(final boolean flipYDirection) {
		// Ensures the texture exists in this context before the framebuffer reads it; a never-used
		// texture is created here from its loader or blank.
		_prepare();
		return TFramebuffer.quickReadFrom(this, 0, new Function<Bitmap>() {@Override public Bitmap run() {return XGLH.readPixels(width, height, flipYDirection, true);}});
	}

	public void setPixels(@NonNull Bitmap src, final boolean saveLoader) {
		if(readOnly)
			throw new IllegalStateException("Cannot write to read-only texture");
		// At the same size, every context's texture is overwritten in place (and the loader replaced
		// when saveLoader is set). At a new size, the loader is replaced and the per-context IDs are
		// cleared, so each context recreates its texture from the new loader on its next get().
		if(src.getWidth() == width && src.getHeight() == height) {
			if(saveLoader)
				setBitmapLoader(new MemoryBitmapLoadable(src, saveLoader));
			// in-place replace all GPU textures
			textureGPUIDs.runInAllShareableContextsUsync(new TContextShareLocal.ValueRunnable<Integer>() {
				@Override
				public void run(@NonNull TContextShare contextShare, Integer value) {
					XGL.glBindTexture(GL_TEXTURE_2D, value);
					// Uploads premultiplied, matching what Writer does at creation.
					_writeTextureData(src, true);
					_updateMipmaps(value);
					XGL.glBindTexture(GL_TEXTURE_2D, 0);
				}
			});
		} else {
			// reset entire thing, run create
			setBitmapLoader(new MemoryBitmapLoadable(src, saveLoader));
			textureGPUIDs.removeAll();
			width = src.getWidth();
			height = src.getHeight();
		}
		// Both branches end with a new content version, so getVisualHash changes.
		dataId = nextDataId.getAndIncrement();
	}

	@GLThread
	public void drawFilledTo(@NonNull TTexture dst) {
		// Renders this texture over all of dst with the base program.
		dst.drawCalls(new Runnable() {
			public void run() {
				TProgram p = TProgram.createBase();
				// The lock covers setting the texture and drawing as one step on the program.
				synchronized(p) {
					p.setTexture(TTexture.this);
					p.draw();
				}
			}
		});
	}

	@GLThread
	public void clear() {
		clear(Color.TRANSPARENT);
	}

	@GLThread
	public void clear(@ColorInt int color) {
		// No draw calls are passed, so this only clears the whole texture to the given color.
		TFramebuffer.quickDrawTo(this, 0, null, null, color, true, null);
	}

	/**
	 * Equal values mean the same contents version, since every setPixels and invalidate takes a
	 * new dataId.
	 */
	public int getVisualHash() {
		return dataId;
	}

	public boolean isValid() {
		// Without a loader there is nothing to fail, so the texture counts as valid.
		return getBitmapLoader() == null || getBitmapLoader().isValid();
	}

	/**
	 * The context shares in which a GL object for this texture has already been created.
	 */
	public Set<TContextShare> getDataContextShares() {
		return textureGPUIDs.getContextShares();
	}

	@AnyThread
	public void trimMemory(int level) {
		if(MemoryTrimmer.isLevelHighPlus(level))
			if(getBitmapLoader() instanceof MemoryBitmapLoadable) {
				// nothing is released here for now
			}
	}

	@WorkerThread
	public void autoPersist(@NonNull Document doc) {
		// With a loader, it is persisted directly; otherwise the GPU pixels are first read back in
		// a shareable context.
		if(bitmapLoaderPersistable != null) {
			bitmapLoaderPersistable.persist();
		} else {
			doc.runInShareableContextUsync(new Runnable() {
				@Override
				public void run() {
					// copy gpu pixels to memory and autopersist
					setBitmapLoader(new MemoryBitmapLoadable(readPixels(false)));
					bitmapLoaderPersistable.persist();
				}
			});
		}
	}

	public boolean deleteLocalIfAny() {
		// Acts only on the calling thread's context; returns false when there is no context or
		// nothing was created in its share.
		TContext ctx = TEgl.contextIfAny();
		return ctx != null && delete(ctx.getShare());
	}

	public boolean delete(@NonNull TContextShare share) {
		// Removing first means a later get() in this share creates a fresh texture instead of
		// returning the deleted name.
		Integer textureGPUID = textureGPUIDs.remove(share);
		if(textureGPUID != null) {
			_deleteLocalGLTexture(textureGPUID);
		}
		return textureGPUID != null;
	}

	// ========== PROPERTIES ==========

	public int getId() {return id;}

	public int getDataId() {return dataId;}

	@Nullable
	public BitmapLoadable getBitmapLoader() {
		return bitmapLoaderPersistable != null ? bitmapLoaderPersistable.get() : null;
	}
	/**
	 * The holder is created once and reused; passing null keeps the holder, so getBitmapLoader
	 * then returns null.
	 */
	public void setBitmapLoader(@Nullable BitmapLoadable bitmapLoader) {
		if(bitmapLoaderPersistable == null)
			bitmapLoaderPersistable = new AutoPersistable<>(TEApplication.getApp(), false);
		bitmapLoaderPersistable.set(bitmapLoader);
	}

	@GLThread
	@IntRange(from = 1)
	public int getArea() {return getWidth() * getHeight();}

	@GLThread
	public int getTextureGPUID() {
		// The first call in a context runs initialValue, which creates and uploads; later calls
		// return the stored name.
		return textureGPUIDs.get();
	}

	// ========== GETTERS + SETTERS ==========

	@NonNull
	public Interpolation getMagInterpolation() {return magInterpolation;}
	@GLThread
	public void setMagInterpolation(@NonNull Interpolation magInterpolation) {
		if(magInterpolation != this.magInterpolation) {
			this.magInterpolation = magInterpolation;
			XGL.glBindTexture(GL_TEXTURE_2D, getTextureGPUID());
			_applyMagFilter();
			XGL.glBindTexture(GL_TEXTURE_2D, 0);
		}
	}

	@NonNull
	public Interpolation getMinInterpolation() {return minInterpolation;}
	@GLThread
	public void setMinInterpolation(@NonNull Interpolation minInterpolation) {
		if(minInterpolation != this.minInterpolation) {
			this.minInterpolation = minInterpolation;
			XGL.glBindTexture(GL_TEXTURE_2D, getTextureGPUID());
			_applyMinFilter();
			XGL.glBindTexture(GL_TEXTURE_2D, 0);
		}
	}

	@GLThread
	public void setWrap(@NonNull Wrap wrap) {
		// Non-clamp wrap on a device without NPOT support only sends a debug event; the wrap is
		// still applied.
		if(wrap != Wrap.CLAMP_TO_EDGE && !TEgl.OES_texture_npot)
			TEA.sendDebugEvent("TTexture.setWrap() called with non-CLAMP_TO_EDGE on device without OES_texture_npot support", "wrap=" + wrap);
		if(wrap != this.wrap) {
			this.wrap = wrap;
			XGL.glBindTexture(GL_TEXTURE_2D, getTextureGPUID());
			_applyWrap();
			XGL.glBindTexture(GL_TEXTURE_2D, 0);
		}
	}

	public boolean getUseMipmaps() {return useMipmaps;}
	@GLThread
	public void setUseMipmaps(boolean useMipmaps) {
		// Only the min filter changes; no mipmap levels are built here.
		if(useMipmaps != this.useMipmaps) {
			this.useMipmaps = useMipmaps;
			XGL.glBindTexture(GL_TEXTURE_2D, getTextureGPUID());
			_applyMinFilter();
			XGL.glBindTexture(GL_TEXTURE_2D, 0);
		}
	}

	public boolean getGenerateMipmaps() {return generateMipmaps;}
	@GLThread
	public void setGenerateMipmaps(boolean generateMipmaps) {
		if(generateMipmaps != this.generateMipmaps) {
			this.generateMipmaps = generateMipmaps;
			// Enabling builds the levels now from the current level 0 contents.
			int textureId = getTextureGPUID();
			XGL.glBindTexture(GL_TEXTURE_2D, textureId);
			_updateMipmaps(textureId);
			_applyMinFilter(); // the min filter depends on generateMipmaps
			XGL.glBindTexture(GL_TEXTURE_2D, 0);
		}
	}

	public boolean isReadOnly() {return readOnly;}
	/**
	 * Checked only by setPixels, which throws, and invalidate, which warns.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Nullable
	public String getName() {return name;}
	public void setName(@Nullable String name) {this.name = name;}

	@Override
	@IntRange(from = 1)
	@GLThread
	public int getWidth() {return width;}

	@Override
	@IntRange(from = 1)
	@GLThread
	public int getHeight() {return height;}

	// ========== INTERFACE ==========

	@Override
	public void drawCalls(@NonNull Runnable drawCalls) {
		// Null rects are passed on to the framebuffer for the whole-texture default.
		drawCalls(null, null, drawCalls);
	}

	public void drawCalls(@Nullable Rect matrixRect, @Nullable Rect glViewportRect, @NonNull Runnable drawCalls) {
		// Renders into level 0 of this texture through a framebuffer.
		TFramebuffer.quickDrawTo(this, 0, matrixRect, glViewportRect, Color.TRANSPARENT, true, drawCalls);
	}

	// ========== UTILITY ==========

	@GLThread
	public TTexture duplicate() {
		// Copies into an instance from the protected constructor; subclasses call
		// _duplicateFieldsTo with their own type.
		return _duplicateFieldsTo(new TTexture());
	}

	@GLThread
	protected <Ttx extends TTexture> Ttx _duplicateFieldsTo(Ttx dst) {
		dst.magInterpolation = magInterpolation;
		dst.minInterpolation = minInterpolation;
		dst.wrap = wrap;
		dst.useMipmaps = useMipmaps;
		dst.generateMipmaps = generateMipmaps;
		dst.name = name;
		dst.width = width;
		dst.height = height;
		// Pixels travel by sharing the loader or, when only GPU data exists in some share, by
		// reading back in the current context; with neither, the copy gets a blank texture of the
		// same size on first use.
		if(bitmapLoaderPersistable != null)
			dst.setBitmapLoader(getBitmapLoader());
		else if(1 <= textureGPUIDs.count()) {
			dst.setBitmapLoader(new MemoryBitmapLoadable(readPixels(false)));
		}
		return dst;
	}

	@GLThread
	private void _prepare() {
		// Only forces creation of this context's texture; the name is not needed here.
		textureGPUIDs.get();
	}
	@GLThread
	private int _createGLTexture(int width, int height) {
		// Rejects empty sizes, e.g. 0x10 throws before any GL object is made.
		if(width <= 0 || height <= 0)
			throw new RuntimeException("Invalid texture size: " + width + "x" + height);
		this.width = width;
		this.height = height;
		XGLH.embark("texture.set-wh");
		int textureId_id = XGLH.genTexture();
		XGL.glBindTexture(GL_TEXTURE_2D, textureId_id);
		_applyDefaults();
		// Allocates storage by uploading a blank bitmap, so any mipmaps built next are blank too.
		new Writer().createEmpty(width, height);
		_updateMipmaps(textureId_id);
		XGL.glBindTexture(GL_TEXTURE_2D, 0);
		XGLH.finish("texture.set-wh");
		return textureId_id;
	}
	@GLThread
	private int _createGLTexture(@NonNull BitmapLoadable bitmapLoader) {
		XGLH.embark("texture.set-bmp");
		int textureId = XGLH.genTexture();
		XGL.glBindTexture(GL_TEXTURE_2D, textureId);
		_applyDefaults();
		// The loader may call either createFrom or createEmpty; the overrides record the size it
		// actually produced before uploading.
		bitmapLoader.load(new Writer() {
			@Override
			public void createFrom(@NonNull Bitmap bitmap) {
				width = bitmap.getWidth();
				height = bitmap.getHeight();
				super.createFrom(bitmap);
			}

			@Override
			public void createEmpty(int width, int height) {
				TTexture.this.width = width;
				TTexture.this.height = height;
				super.createEmpty(width, height);
			}
		});
		_updateMipmaps(textureId);
		// Flush submits the upload before the texture is unbound.
		XGL.glFlush();
		XGL.glBindTexture(GL_TEXTURE_2D, 0);
		XGLH.finish("texture.set-bmp");
		return textureId;
	}
	@GLThread
	protected int _createGLTexture(@NonNull Bitmap bitmap) {
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		XGLH.embark("texture.set-bmp");
		int textureId = XGLH.genTexture();
		XGL.glBindTexture(GL_TEXTURE_2D, textureId);
		_applyDefaults();
		new Writer().createFrom(bitmap);
		_updateMipmaps(textureId);
		XGL.glBindTexture(GL_TEXTURE_2D, 0);
		XGLH.finish("texture.set-bmp");
		return textureId;
	}
	@GLThread
	private void _applyDefaults() {
		// Parameters apply to the currently bound texture, so this must run after the bind.
		_applyMagFilter();
		_applyMinFilter();
		_applyWrap();
	}
	@GLThread
	private void _applyMagFilter() {
		XGL.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, magInterpolation.getParam(false));
	}
	@GLThread
	private void _applyMinFilter() {
		// E.g. generateMipmaps true with useMipmaps false gives the plain, non-mipmap filter.
		boolean mipmapped = generateMipmaps && useMipmaps;
		XGL.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, minInterpolation.getParam(mipmapped));
	}
	@GLThread
	private void _applyWrap() {
		XGL.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, wrap.param);
		XGL.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, wrap.param);
	}
	@GLThread
	private void _updateMipmaps(int textureId) {
		// Same condition as getParam, so the mipmap filter is only chosen when levels have been
		// generated.
		if(generateMipmaps && TEgl.OES_texture_npot) {
			XGL.glGenerateMipmap(GL_TEXTURE_2D);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Deserialization skips constructors, so the per-share map and registry entry are set up
		// here.
		in.defaultReadObject();
		_initTransients();
	}

	void _initTransients() {
		textureGPUIDs = new TContextShareLocal<Integer>() {
			private static final long serialVersionUID = 930336718240110425L;

			@Override
			protected Integer initialValue() {
				// Runs once per context share, on that share's first get().
				BitmapLoadable bmp = getBitmapLoader();
				return bmp != null ?
					_createGLTexture(bmp) :
					_createGLTexture(width, height);
			}

		};
		synchronized(allTexturesRefs) {
			allTexturesRefs.add(new WeakReference(this));
		}
	}

	// ========== OBJECT STUFF ==========

	@Override
	public String toString() {
		return OH.format(this, "id=%d, dataId=%d, size=%dx%d%s", id, dataId, width, height, readOnly ? " READONLY" : "");
	}

	@Override
	public int hashCode() {
		return id;
	}

	private static void _debug(@NonNull String uniqueMessage) {
	}

	@Override
	protected void finalize() throws Throwable {
		// Deletion is queued on the editor worker only when an editor exists; otherwise nothing is
		// deleted here.
		try { // failures here are ignored so that super.finalize() always runs
			TEEditorActivity e = TEApplication.getEditorIfAny();
			if(e != null)
				e.getWorker().addTask(new Runnable() {
					public void run() {
						// Deletes the GL object in each share that still holds a name for this
						// texture.
						textureGPUIDs.runInAllShareableContextsUsync(new TContextShareLocal.ValueRunnable<Integer>() {
							@Override
							public void run(@NonNull TContextShare contextShare, Integer value) {
								TTexture.this._deleteLocalGLTexture(value);
							}
						});
					}
				});
		} catch(Throwable ignored) {
		}
		super.finalize();
	}

	@GLThread
	private void _deleteLocalGLTexture(int textureId) {
		XGLH.logGPUResource("DELETE GL TEXTURE " + textureId + ", TTexture=" + this);
		XGL.glDeleteTextures(1, new int[] {textureId}, 0);
		// Subtracts the last recorded allocationSize once for each deleted GL object.
		_updateVRAMInfo(-allocationSize, -1);
	}

	private class Writer implements BitmapLoadable.Writer {
		@Override
		public void createFrom(@NonNull Bitmap bitmap) {
			// Uploads premultiplied and records the bitmap's byte count as the VRAM estimate.
			_writeTextureData(bitmap, true);
			TTexture.this.allocationSize = bitmap.getByteCount();
			_updateVRAMInfo(TTexture.this.allocationSize, 1);
		}

		@Override
		public void createEmpty(int width, int height) {
			// upload an empty ARGB_8888 bitmap so the texture storage gets allocated
			Bitmap t = MemoryTrimmer.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			try {
				XGLUtils.texImage2D(GL_TEXTURE_2D, 0, t, 0);
			} finally {
				t.recycle();
			}
			// Four bytes per pixel, e.g. 512x512 gives 1048576.
			TTexture.this.allocationSize = width * height * 4;
			_updateVRAMInfo(TTexture.this.allocationSize, 1);
		}
	}

	/**
	 * Uploads the bitmap to the bound GL_TEXTURE_2D; ARGB_8888 pixels are first converted to the wanted
	 * alpha premultiplication.
	 *
	 * @param bitmap			source
	 * @param wantPremultiplied whether the uploaded pixels should be premultiplied
	 */
	@GLThread
	private static void _writeTextureData(@NonNull Bitmap bitmap, boolean wantPremultiplied) {
		// Trace: an ARGB_8888 bitmap that is not premultiplied, with wantPremultiplied true, is
		// copied to an int buffer, premultiplied in that array, copied into a new bitmap and
		// uploaded; other configs are uploaded unchanged.
		Bitmap.Config config = bitmap.getConfig();
		boolean premultiplied = BitmapHelper.isPremultiplied(bitmap);
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		if(config != Bitmap.Config.ARGB_8888 && premultiplied != wantPremultiplied)
			// only ARGB_8888 pixels are converted below
			TEA.sendDebugEvent("TTexture._writeTextureData() curious case", "config=" + config + ", premultiplied=" +
				premultiplied + "/" + wantPremultiplied);
		if(premultiplied == wantPremultiplied || config != Bitmap.Config.ARGB_8888)
			XGLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
		else {
			// A heap buffer from allocate has a backing array, which the premultiply helpers work
			// on in place.
			IntBuffer intBuffer = IntBuffer.allocate(width * height);
			bitmap.copyPixelsToBuffer(intBuffer);
			((Buffer) intBuffer).position(0);
			if(wantPremultiplied)
				XGLH.premultiplyPixels(intBuffer.array());
			else
				XGLH.unpremultiplyPixels(intBuffer.array());
			Bitmap modifiedBitmap = MemoryTrimmer.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			try {
				modifiedBitmap.copyPixelsFromBuffer(intBuffer);
				XGLUtils.texImage2D(GL_TEXTURE_2D, 0, modifiedBitmap, 0);
			} finally {
				// The temporary bitmap is recycled even if the upload throws.
				modifiedBitmap.recycle();
			}
		}
	}

	public static class TextureSizeTooLargeException extends XGLException {
		private static final long serialVersionUID = 4820375861916375023L;
		/**
		 * The requested size that exceeded the device maximum, for callers to report.
		 */
		public final int width, height;

		TextureSizeTooLargeException(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}
}
