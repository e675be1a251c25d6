/*
 * Wraps a Bitmap already held in memory as a BitmapLoadable: load hands the same bitmap to the
 * writer each time, and asMemory returns this object itself. The Bitmap field is transient, so
 * custom writeObject and readObject carry it as PNG bytes in the serialised stream and decode it
 * back on read. Nothing here recycles the bitmap, so whoever created it manages its lifetime.
 */
package com.solvelin.TextureEditor.documents.loadables;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.loadables.BitmapLoadable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * An image that doesn't use saved file, but already holds the bitmap -loaded/used from somewhere
 * Usually already present {@link Bitmap}s will be loaded like this
 * <b>Important</b>: If you destroy the original Bitmap elsewhere besides this class working with memory, the image will break !
 */
public class MemoryBitmapLoadable extends BitmapLoadable
	{
	private static final long serialVersionUID = -6512523165590989638L;
	
	@NonNull
	transient private Bitmap bitmap;
	
	private boolean persist;
	
	
	public MemoryBitmapLoadable(@NonNull Bitmap bitmap)
		{
		this(bitmap, true);
		}
	
	public MemoryBitmapLoadable(@NonNull Bitmap bitmap, boolean persist)
		{
		super();
		this.bitmap = bitmap;
		this.persist = persist;
		}
	
	
	// -----------------------------------------------------------------------------------------------------------------
	//
	//	Serialise Bitmap using java.io.Serializable
	//
	// -----------------------------------------------------------------------------------------------------------------
	
	private void writeObject(ObjectOutputStream oos) throws IOException
		{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// PNG is lossless, so pixel values survive the round trip through readObject; the quality
		// argument has no effect for this format.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, byteArrayOutputStream);
		byte[] bitmapData = byteArrayOutputStream.toByteArray();
		// Only the raw PNG bytes are written, with no length prefix and no defaultWriteObject
		// call, so readObject has to consume everything up to the end of this object's data.
		oos.write(bitmapData, 0, bitmapData.length);
		}
	
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
		{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int nRead;
		// Reads one byte at a time until ObjectInputStream reports -1, the end of the custom data
		// written by writeObject.
		while ((nRead = ois.read()) != -1)
			{
			byteArrayOutputStream.write(nRead);
			}
		byte[] bitmapData = byteArrayOutputStream.toByteArray();
		// decodeByteArray returns null if the bytes do not form a decodable image.
		bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
		}
	
	// -----------------------------------------------------------------------------------------------------------------
	
	@Override
	public void load(@NonNull Writer writer)
		{
		writer.createFrom(bitmap);
		}
	
	@Override
	@NonNull
	protected Point _readSize()
		{
		// The size comes straight from the held bitmap, so no decoding is needed.
		return new Point(bitmap.getWidth(), bitmap.getHeight());
		}
	
	// -----------------------------------------------------------------------------------------------------------------
	
	@Override
	public String toString()
		{
		return OH.format(this, "bitmap.size=%dx%d", bitmap.getWidth(), bitmap.getHeight());
		}
	
	@Override
	@Nullable
	public MemoryBitmapLoadable asMemory()
		{
		return this;
		}
	}
