/*
 * Static helpers shared by the image search. initDownloadsAndCacheDirectories sets the two folders
 * that Result.getFile downloads images and thumbs into; until it runs, a download falls back to
 * the cache folder of a context it is given. The other methods decode bitmaps, give restored
 * gallery items back their activity, and build share intents. Local images are subsampled by
 * powers of two before decoding, and resource images stay in a static map that every caller
 * shares.
 */
package com.zalvotec.ImageSearchActivity.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solvelin.appsupport.graphics.Size;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.Function;
import com.zalvotec.ImageSearchActivity.search.providers.local.MediaQueryPagedImageSearch;
import com.zalvotec.ImageSearchActivity.widgets.SearchGalleryAdapter;
import com.zalvotec.utils.MemoryTrimmer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchHelper {
    /** Where the search downloads opened images, and where it keeps thumbs */
    public static File downloadsDir, cacheDir;

    /**
     * Decoded resource bitmaps keyed by resource id, also used as the lock of
     * loadResourceImageCached; nothing here ever removes an entry.
     */
    protected static final HashMap<Integer, Bitmap> resourceImages = new HashMap<>();

    public static void initDownloadsAndCacheDirectories(Context context) {
        // Both folders sit inside the app's cache directory, and mkdirs does nothing for a folder
        // that already exists, so calling this again keeps the same paths.
        downloadsDir = new File(context.getCacheDir(), "search_images");
        cacheDir = new File(context.getCacheDir(), "search_thumbs");
        downloadsDir.mkdirs();
        cacheDir.mkdirs();
    }

    /** The item's cached thumb file, decoded; null if it can't be read */
    public static Bitmap loadItemCachedThumbCache(SearchGalleryAdapter.Item item) {
        // Only the path recorded by an earlier getThumb is read and nothing is downloaded, so an
        // item that was never thumbnailed gives null.
        File file = item.result.getCachedThumbFile();
        return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** Gives restored results what isn't serialized */
    public static void setupItemsTransientFields(Activity activity, ArrayList<SearchGalleryAdapter.Item> items) {
        // Only MediaQueryResult items need the activity; results of other types are left as they
        // are.
        for(SearchGalleryAdapter.Item item : items)
            if(item.result instanceof MediaQueryPagedImageSearch.MediaQueryResult)
                ((MediaQueryPagedImageSearch.MediaQueryResult) item.result).activity = activity;
    }

    /** A share intent of the items' files. Remote items are downloaded, so call it off the UI thread. */
    public static Intent getItemsShareIntent(Context context, List<SearchGalleryAdapter.Item> items) {
        ArrayList<Uri> uris = new ArrayList<>();
        for(SearchGalleryAdapter.Item item : items) {
            // An item whose file can't be fetched is logged and skipped, so the intent may hold
            // fewer streams than there are items.
            try {
                uris.add(AH.getIntentFileUri(context, item.result.getImageFile(context)));
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        // Exactly one uri gives ACTION_SEND with a single stream; zero or several give
        // ACTION_SEND_MULTIPLE with a list, which is empty when every item failed.
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if(uris.size() == 1)
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        else
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        return intent;
    }

    /** Decodes the image subsampled by a power of two to fit the bound, trimming memory if needed */
    public static Bitmap loadLocalImageMemorySafe(String path, Size bound) throws FileNotFoundException {
        // Checked first because decodeFile returns null rather than throwing for a missing file.
        if(!new File(path).exists())
            throw new FileNotFoundException(path);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, with no pixels allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles until both sides fit: 4000x3000 in a 1080x1920 bound gives 4000 at 1, 2000 at 2,
        // then 1000 and 750 at 4, so inSampleSize is 4.
        while(options.outWidth / options.inSampleSize > bound.width || options.outHeight / options.inSampleSize > bound.height)
            options.inSampleSize *= 2;
        // The real decode is handed to MemoryTrimmer.create as a Function instead of running here,
        // so options must be final for the anonymous class to use it.
        return MemoryTrimmer.create(new Function<Bitmap>() {
            @Override
            public Bitmap run() {
                return BitmapFactory.decodeFile(path, options);
            }
        });
    }

    /** A resource image, decoded once */
    public static Bitmap loadResourceImageCached(Resources resources, int resId) {
        synchronized(resourceImages) {
            Bitmap bitmap = resourceImages.get(resId);
            // A failed decode stores null, which reads back as missing, so the next call decodes
            // again.
            if(bitmap == null) {
                bitmap = BitmapFactory.decodeResource(resources, resId);
                resourceImages.put(resId, bitmap);
            }
            return bitmap;
        }
    }
}
