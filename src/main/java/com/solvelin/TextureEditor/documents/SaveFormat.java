/*
 * Describes each savable image format by its Bitmap compression format, MIME type, accepted
 * extensions and minimum API level. The first extension of each format is its default. Static
 * helpers parse and look up extensions, and each format can check an extension, correct a file
 * name, and report whether the running platform supports it.
 */
package com.solvelin.TextureEditor.documents;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public enum SaveFormat
{
    /**
     * The third argument is the minimum SDK level, and 0 means supported everywhere.
     */
    PNG(Bitmap.CompressFormat.PNG, "image/png", 0, "png"),
    JPG(Bitmap.CompressFormat.JPEG, "image/jpeg", 0, "jpg", "jpeg"),
    WEBP(Bitmap.CompressFormat.WEBP, "image/webp", Build.VERSION_CODES.ICE_CREAM_SANDWICH, "webp");

    public static final SaveFormat DEFAULT = PNG;

    @NonNull private Bitmap.CompressFormat compressFormat;
    private String mimeType;
    private int minApiLevelSupport;
    private String[] extensions;

    SaveFormat(Bitmap.CompressFormat compressFormat, @NonNull String mimeType, int minApiLevelSupport, String... extensions) {
        this.compressFormat = compressFormat; this.mimeType = mimeType; this.minApiLevelSupport = minApiLevelSupport; this.extensions = extensions;
    }

    @Nullable
    public static String getExtension(String fileName) {
        String ext = null;
        if(fileName == null) return null;
        int idx = fileName.lastIndexOf(".");
        // The extension is the text after the last dot, and only when that dot is not the final
        // character. "a.b.jpg" gives "jpg", while "noext" and "a." give null.
        if (idx > -1 && idx < fileName.length() - 1)
            ext = fileName.substring(idx + 1);
        return ext;
    }

    @Nullable
    public static SaveFormat getByExtension(String ext) {
        // The match ignores case, like isValidExtension, so "JPG" finds JPEG; a null ext returns
        // null.
        for(SaveFormat f : SaveFormat.values())
            for(String eExt : f.extensions)
                if(eExt.equalsIgnoreCase(ext))
                    return f;
        // Returns the first match in declaration order.
        return null;
    }

    @NonNull
    public Bitmap.CompressFormat getCompressFormat() { return compressFormat; }

    @NonNull
    public String getDefaultExtension() { return extensions[0]; }

    @NonNull
    public String getMimeType() { return mimeType; }

    /**
     * The match ignores case, and a null ext returns false.
     */
    public boolean isValidExtension(String ext) {
        for(String eExt : extensions)
            if(eExt.equalsIgnoreCase(ext))
                return true;
        return false;
    }

    /** @return Fixed fileName */
    @NonNull
    public String fixExtension(@NonNull String fileName) {
        String ext = getExtension(fileName);
        // Traced for JPG: "photo.PNG" becomes "photo.jpg", "photo" becomes "photo.jpg", and
        // "photo.JPEG" is returned unchanged.
        return (ext != null && !isValidExtension(ext)) ?
                // Replace existing ext to supported default
                fileName.substring(0, fileName.length() - 1 - ext.length()) + "." + getDefaultExtension() :
                // Append default extension
                (ext == null ?
                        fileName + "." + getDefaultExtension() :
                        // Current ext valid => no action
                        fileName);
    }

    public boolean isSupported() {
        // Compares the running SDK level against this format's minimum.
        if(Build.VERSION.SDK_INT < minApiLevelSupport)
            return false;
        else
            return true;
    }
}
