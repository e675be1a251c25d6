/*
 * Loads an image from the application's assets through the editor's AssetManager, decoding it anew
 * on each load, asMemory and _readSize call. getBitmapFromAsset opens the asset stream and decodes
 * it with BitmapFactory. It turns any IOException into a RuntimeException and closes the stream in
 * the finally block whatever the outcome.
 */
package com.solvelin.TextureEditor.documents.loadables;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.tengine.loadables.BitmapLoadable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an image from assets
 * FROZEN ! This class will no longer be used !
 */
@Deprecated
public class TEAssetBitmapLoadable extends BitmapLoadable
	{
	private static final long serialVersionUID = 1480240854325620463L;
	
	/**
	 * Image filepath (asset path)
	 */
	protected String filepath;
	
	
	/**
	 * @param filepath filepath - including any directories under assets (don't start with /)
	 */
	public TEAssetBitmapLoadable(String filepath)
		{
		super();
		this.filepath = filepath;
		}
	
	// -----------------------------------------------------------------------------------------------------------------
	
	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	private static Bitmap getBitmapFromAsset(@NonNull AssetManager aman, @NonNull String filePath)
		{
		InputStream istr = null;
		try
			{
			// Opening fails with IOException when the path does not exist under assets; the catch
			// below makes that unchecked, so callers such as load need no throws clause.
			istr = aman.open(filePath);    // throws IOException
			// decodeStream returns null for data it cannot decode, and that null is returned
			// unchanged.
			Bitmap bitmap = BitmapFactory.decodeStream(istr);
			return bitmap;
			}
		catch (IOException ioe)
			{
			throw new RuntimeException(ioe);
			}
		finally
			{
			if (istr != null)
				try
					{
					istr.close();
					}
				catch (IOException ignored)
					{
					}
				}
		}
	
	@Override
	public void load(@NonNull Writer writer)
		{
		writer.createFrom(_loadBitmap());
		}
	
	@Override
	@Nullable
	public MemoryBitmapLoadable asMemory()
		{
		return new MemoryBitmapLoadable(_loadBitmap(), false);
		}
	
	@Override
	@NonNull
	protected Point _readSize()
		{
		// The size is found by fully decoding the asset; no bounds-only read is done here.
		Bitmap bitmap = getBitmapFromAsset(TEApplication.getEditor().getAssets(), filepath);
		return new Point(bitmap.getWidth(), bitmap.getHeight());
		}
	
	@NonNull
	private Bitmap _loadBitmap()
		{
		// Each call opens and decodes the asset again; no bitmap is kept between calls.
		return getBitmapFromAsset(TEApplication.getEditor().getAssets(), filepath);
		}
	
	// -----------------------------------------------------------------------------------------------------------------
	
	@Override
	public String toString()
		{
		return "TEAssetBitmapLoader(filepath=" + filepath + ")";
		}
	}
