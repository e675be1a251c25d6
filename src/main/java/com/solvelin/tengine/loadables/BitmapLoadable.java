package com.solvelin.tengine.loadables;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.documents.loadables.MemoryBitmapLoadable;
import com.solvelin.appsupport.helper.OH;

import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Base class of all bitmap loadables.<br/>
 * Provides functionality to return bitmap's size.
 */
public abstract class BitmapLoadable implements Serializable, Closeable {

  private static final long serialVersionUID = 1794641354616472686L;
  /** Size of bitmap. If <code>null</code>, size is not yet read */
  @Nullable
  private transient Point size;


  // Interface methods
  /**
   * Indicates if loadable can still be used.
   *
   * @return <code>true</code> by default
   */
  public boolean isValid() {
    return true;
  }


  /**
   * Loads the bitmap via provided Writer.
   *
   * @param loadWorker Object on which one of the methods is called to provide the bitmap's content
   */
  public abstract void load(@NonNull Writer loadWorker);

  /**
   * Writer interface used as a operation to load a Bitmap
   */
  public interface Writer {

    /**
     * Creates a bitmap from the given bitmap
     *
     * @param bmp Bitmap that should be used as a content of newly created bitmap
     */
    void createFrom(@NonNull Bitmap bmp);

    /** Creates empty bitmap of specific size */
    void createEmpty(int width, int height);
  }

  /** Returns loadable as memory bitmap. */
  @Nullable
  public abstract MemoryBitmapLoadable asMemory();


  // Other methods
  /**
   * Returns the size of bitmap.<br/>
   * If size is not yet read, it is read by {@link #_readSize()} and cached.
   *
   * @return Size of presented bitmap.
   */
  @NonNull
  public Point getSize() {
    // The size is cached on first use, so _readSize() runs once per instance, plus once again
    // after deserializing a 0,0 size.
    if (null == size)
      size = _readSize();
    return size;
  }

  /**
   * Reads the bitmap's size ([width,height]).
   *
   * @return Bitmap's size.
   */
  @NonNull
  protected abstract Point _readSize();


  //
  // Special bitmap's serialization methods
  // The size is transient, so it is written and read manually (0,0 means not yet read)
  //
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
    // A null size is written as 0,0, and readObject turns 0,0 back into null. A real 0x0 size
    // therefore comes back as unread and is fetched again through _readSize().
    out.writeInt(null != size ? size.x : 0);
    out.writeInt(null != size ? size.y : 0);
  }  // end writeObject()

  private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException {
    // The default fields must be read first, then width and height in the same order writeObject
    // wrote them.
    in.defaultReadObject();
    int width = in.readInt();
    int height = in.readInt();

    // Only both values being zero means unread. A size such as (0,5) is kept as it is.
    if (0 == width && 0 == height) size = null;
    else size = new Point(width, height);
  }  // end readObject()

  /**
   * Nothing is held by default, so closing does nothing.
   */
  public void close() throws IOException {}


  // ---------------------------------------------------------------------------
  // Object implementation

  /** Returns a string representation of object. */
  @Override
  public String toString() {
    return OH.format(this, "");
  }

} // class BitmapLoadable
