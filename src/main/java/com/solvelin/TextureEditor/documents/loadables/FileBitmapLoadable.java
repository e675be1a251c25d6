/*
 * Backs a BitmapLoadable with an image file on disk, decoding the bitmap only when load or
 * asMemory is called, while isValid and _readSize query the file without holding pixels. Both
 * decoding paths go through _loadBitmap, which throws IllegalStateException when the file is
 * missing or cannot be decoded. close deletes the file itself, so the object cannot load again
 * afterwards.
 */
package com.solvelin.TextureEditor.documents.loadables;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.helpers.BitmapHelper;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.loadables.BitmapLoadable;

import java.io.File;
import java.io.IOException;

/**
 * Loads an image lazily only when asked for and not before that, but still being light on memory (JUST the bitmap is heavy)
 */
public class FileBitmapLoadable extends BitmapLoadable
	{
	private static final long serialVersionUID = 6103639257098305947L;

	/**
	 * Image filepath
	 */
	@NonNull
	protected File file;
	
	
	public FileBitmapLoadable(@NonNull File file)
		{
		super();
		this.file = file;
		}
	
	@Override
	public void load(@NonNull Writer writer)
		{
		// The decoded bitmap lives only for this write: it is recycled as soon as createFrom
		// returns, so every load call decodes the file again.
		Bitmap bitmap = _loadBitmap();
		writer.createFrom(bitmap);
		bitmap.recycle();
		}
	
	@Override
	@Nullable
	public MemoryBitmapLoadable asMemory()
		{
		// Decodes a fresh bitmap on every call and hands it to the new memory loadable; unlike
		// load, nothing is recycled here.
		return new MemoryBitmapLoadable(_loadBitmap(), false);
		}
	
	@Override
	public boolean isValid()
		{
		return file.exists() && file.canRead();
		}
	
	@Override
	@NonNull
	protected Point _readSize()
		{
		return BitmapHelper.getImageSize(file.getAbsolutePath());
		}
	
	@Override
	public void close() throws IOException
		{
		// Deletes the backing image from disk, so a later load or asMemory on this object throws
		// IllegalStateException from _loadBitmap.
		file.delete();
		}
	
	
	// -----------------------------------------------------------------------------------------------------------------
	//
	//	Private
	//
	// -----------------------------------------------------------------------------------------------------------------
	
	@NonNull
	private Bitmap _loadBitmap()
		{
		if (!file.exists())
			throw new IllegalStateException("Bitmap file could not be found: " + file);
		Bitmap bitmap = BitmapHelper.tryLoadBitmap(file.getAbsolutePath());
		if (bitmap == null)
			throw new IllegalStateException("Bitmap file could not be read: " + file);
		return bitmap;
		}
	
	// -----------------------------------------------------------------------------------------------------------------
	
	@Override
	public String toString()
		{
		return OH.format(this, "file=\"%s\"", file);
		}
	}
