/*
 * Resolves file and content uris to local file paths and display names. getDocumentPath branches
 * first on the scheme, then on the document provider's authority. Each branch ends in _getColumn,
 * which reads one column from the first row of a provider query. Runtime failures from bad ids or
 * from providers come back as null.
 */
package com.solvelin.appsupport.helper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** Helpers for file and content uris */
public class DocumentHelper {

	/**
	 * Local file path of the uri: the path of a file uri; for a content uri the file behind it, when
	 * its provider tells (storage and media documents, the downloads provider, the "_data" column).
	 * Null when no path can be found.
	 */
	@Nullable
	public static String getDocumentPath(@NonNull Context context, @Nullable Uri uri) {
		if (uri == null)
			return null;
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
			return uri.getPath();
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
			return null;
		try {
			// Document uris exist from KitKat on. Other content uris, and documents of unlisted
			// providers, fall through to the plain _data query below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
				String id = DocumentsContract.getDocumentId(uri);
				String authority = uri.getAuthority();
				if ("com.android.externalstorage.documents".equals(authority)) {
					// The limit of 2 keeps later colons inside the path, e.g. primary:DCIM/a:b.png
					// splits into primary and DCIM/a:b.png.
					String[] split = id.split(":", 2);
					if ("primary".equalsIgnoreCase(split[0]))
						return Environment.getExternalStorageDirectory() + (split.length > 1 ? "/" + split[1] : "");
					// Only the primary volume is mapped to a path; any other volume gives null.
					return null;
				}
				if ("com.android.providers.downloads.documents".equals(authority)) {
					// A raw: id carries the path itself, e.g. raw:/sdcard/Download/a.png gives
					// /sdcard/Download/a.png.
					if (id.startsWith("raw:"))
						return id.substring(4);
					// Otherwise the id must be a number; a non-numeric id throws
					// NumberFormatException, which the catch turns into null.
					return _getColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id)), MediaStore.MediaColumns.DATA, null, null);
				}
				if ("com.android.providers.media.documents".equals(authority)) {
					String[] split = id.split(":", 2);
					// The prefix before the colon picks the media table, and the part after it is
					// the row id used for the _id=? selection.
					Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
							: "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
							: "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
							: MediaStore.Files.getContentUri("external");
					// An id without a colon leaves split with one entry, so split[1] throws and
					// the result is null.
					return _getColumn(context, contentUri, MediaStore.MediaColumns.DATA, "_id=?", new String[]{split[1]});
				}
			}
			return _getColumn(context, uri, MediaStore.MediaColumns.DATA, null, null);
		} catch (RuntimeException e) {
			// Any runtime failure, from parsing the id or from the provider, means no path.
			return null;
		}
	}

	@Nullable
	private static String _getColumn(@NonNull Context context, @NonNull Uri uri, @NonNull String column, @Nullable String selection, @Nullable String[] selectionArgs) {
		Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
		if (cursor == null)
			return null;
		try {
			// Only the first row counts; an empty result gives null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** The display name the content provider gives for the uri, or null */
	@Nullable
	public static String getUriDisplayNameUsingContentResolver(@NonNull Context context, @Nullable Uri uri) {
		if (uri == null)
			return null;
		try {
			return _getColumn(context, uri, OpenableColumns.DISPLAY_NAME, null, null);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
