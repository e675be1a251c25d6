/*
 * Wraps an image handed to the editor from a share Intent, a Uri or a Bitmap, and supplies its
 * Uri, a display title and a lazily decoded Bitmap. The Intent and Uri constructors fill in the
 * title from the Uri's display name when none was given. The decoded Bitmap is cached after the
 * first read.
 */
package com.solvelin.TextureEditor.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.helpers.EditorHelper;
import com.solvelin.appsupport.helper.DocumentHelper;
import com.zalvotec.helpers.Str;

import java.io.File;
import java.util.regex.Pattern;

public class ImageShare {

    @NonNull
    private Context context;
    @Nullable
    private Uri uri;
    @Nullable
    private String title;
    @Nullable
    private Bitmap bitmap;

    private static Pattern URI_PATTERN = Pattern.compile("^([a-z]+:|/)\\S+$");

    public ImageShare(@NonNull Context context, @NonNull Intent intent) {
        this.context = context;
        if (intent.getData() != null && !Str.isWhitespace(intent.getData().getPath()))
            uri = intent.getData();
        // if no direct uri, check if the shared text can be a uri
        String tx = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (!Str.isEmpty(tx) && uri == null && URI_PATTERN.matcher(tx).matches()) {
            try {
                // A leading slash is taken as a local path and turned into a file Uri; a parse
                // failure leaves uri null.
                uri = tx.startsWith("/") ? Uri.fromFile(new File(tx)) : Uri.parse(tx);
            } catch (Throwable ex) { /* ignore */ }
        }
        String stit = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        if (!Str.isEmpty(stit))
            title = stit;
        _completeFromUri();
    }

    public ImageShare(@NonNull Context context, @NonNull Uri uri) {
        this.context = context;
        this.uri = uri;
        _completeFromUri();
    }

    @Deprecated
    public ImageShare(@NonNull Context context, @NonNull Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public Bitmap readImageScaledOptimizedSafe() {
        // Decodes once and caches the result; with neither a Bitmap nor a Uri it throws
        // IllegalStateException.
        if (bitmap == null) {
            if (uri == null)
                throw new IllegalStateException("No uri found to read image from");
            bitmap = EditorHelper.readImageScaledOptimizedSafe(context, uri);
        }
        return bitmap;
    }

    @Nullable
    public Uri getFile() {
        return uri;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    private void _completeFromUri() {
        if (uri != null && title == null) {
            title = DocumentHelper.getUriDisplayNameUsingContentResolver(context, uri);
            // The greedy match strips everything up to the last "_2f", so "a_2fb_2fpic.png"
            // becomes "pic.png"; names without "_2f" are unchanged.
            if (title != null)
                title = title.replaceFirst("^.*_2f", "");
        }
    }

}
