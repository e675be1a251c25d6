package com.solvelin.appsupport.components.helper;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.annotation.NonNull;

import java.util.HashMap;

/**
 * Loads typefaces once: a bare name from assets/fonts/, an absolute path from its file.
 */
public class Typefaces {

	private static final HashMap<String, Typeface> cache = new HashMap<>();

	/**
	 * @throws RuntimeException when the font can't be read
	 */
	@NonNull
	public static Typeface get(@NonNull AssetManager am, @NonNull String name) {
		synchronized (cache) {
			Typeface tf = cache.get(name);
			if (tf == null) {
				tf = name.startsWith("/") ? Typeface.createFromFile(name) : Typeface.createFromAsset(am, "fonts/" + name);
				// newer platforms give the default typeface for an unreadable file
				if (tf == null || tf == Typeface.DEFAULT)
					throw new RuntimeException("Font not readable: " + name);
				cache.put(name, tf);
			}
			return tf;
		}
	}
}
