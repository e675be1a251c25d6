/*
 * Describes one font, either a device font or an asset font file, and resolves it to a Typeface on
 * request. A typeface supplied at construction is returned for the normal style. Otherwise asset
 * fonts are loaded through Typefaces from the AssetManager and file path, and device fonts are
 * created from their family name and the requested style.
 */
package com.solvelin.TextureEditor.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.appsupport.components.helper.Typefaces;
import com.zalvotec.helpers.Str;

public class FontInfo {

    protected AssetManager am;
    protected boolean isDeviceFont = false;
    protected Typeface typefaceNormal = null; // asset fonts have no preset typeface
    protected String name, filepath;

    // font with a ready typeface
    public FontInfo(@NonNull AssetManager am, @NonNull String name, @NonNull Typeface typefaceNormal, boolean isDeviceFont) {
        this.am = am;
        this.name = name;
        this.typefaceNormal = typefaceNormal;
        this.isDeviceFont = isDeviceFont;
    }

    // asset font by relative filepath; an empty filepath means a device font
    public FontInfo(@NonNull AssetManager am, @NonNull String name, @NonNull String filepath) {
        this.am = am;
        this.name = name;
        this.filepath = filepath;
        // An empty path marks the font as a device font, so tryGetTypeface later creates it by
        // name instead of loading a file.
        this.isDeviceFont = Str.isEmpty(filepath);
    }

    @Nullable
    public Typeface tryGetTypeface() {
        return tryGetTypeface(Typeface.NORMAL);
    }

    @Nullable
    public Typeface tryGetTypeface(int style) {
        Typeface tf = null;
        if (style == Typeface.NORMAL && typefaceNormal != null) {
            tf = typefaceNormal;
        } else if (!isDeviceFont) {
            try {
                // Asset fonts ignore the requested style here; a RuntimeException from the load is
                // printed and null is returned.
                tf = Typefaces.get(am, filepath);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            tf = Typeface.create(name, style);
        }
        return tf;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public boolean isDeviceFont() {
        return isDeviceFont;
    }

}
