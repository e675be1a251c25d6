package com.zalvotec.ImageSearchActivity.search.providers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.solvelin.appsupport.graphics.Size;
import com.solvelin.appsupport.runnables.Runnable1;
import com.zalvotec.ImageSearchActivity.helpers.SearchHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A search that delivers its results one page at a time. Its params describe it fully, so a
 * provider can be rebuilt from getParams(). The object itself is the lock callers use.
 */
public abstract class AbstractPagedImageSearch {
    protected TreeMap<String, String> mParams = new TreeMap<>();
    protected boolean mFetching = false;
    protected boolean mNoMoreResults = false;
    /** Set by cancel(). The callbacks of a cancelled search are dropped. */
    protected boolean mCanceled = false;
    protected AsyncTask<Void, Void, Void> mActiveTask;

    public interface OnResponseListener {
        void run(List<Result> resultList, int startIndex);
    }

    /**
     * Reads the next page. Every callback may run on a worker thread.
     * @param onChange - called when the searched data changed and the search should be run again
     */
    public abstract void readNextPage(OnResponseListener onResults, Runnable onNoMoreResults, Runnable1<String> onError, Runnable onChange);

    public abstract String getName();

    protected void _setParam(String key, String value) {
        mParams.put(key, value);
    }

    public TreeMap<String, String> getParams() {
        return new TreeMap<>(mParams);
    }

    public boolean isFetching() {
        return mFetching;
    }

    public boolean hasNoMoreResults() {
        return mNoMoreResults;
    }

    public void cancel() {
        mCanceled = true;
        if(mActiveTask != null)
            mActiveTask.cancel(true);
    }

    /** How many files of this provider can be fetched at the same time */
    public int getConcurrentFetchLimit(int defaultLimit) {
        return defaultLimit;
    }

    /** Results without an image address, or local ones whose file is gone, are left out */
    public boolean isValidResult(Result result) {
        String url = result.getImageUrl();
        if(url == null || url.length() == 0)
            return false;
        return !url.startsWith("file://") || new File(url.substring(7)).exists();
    }

    protected AsyncTask<Void, Void, Void> executeTask(AsyncTask<Void, Void, Void> task) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void _triggerOnResults(OnResponseListener onResults, ArrayList<Result> results, int startIndex) {
        if(!mCanceled)
            onResults.run(results, startIndex);
    }

    protected void _triggerOnNoMoreResults(Runnable onNoMoreResults, boolean isAtEnd) {
        if(!isAtEnd)
            return;
        mNoMoreResults = true;
        if(!mCanceled)
            onNoMoreResults.run();
    }

    /** A null message means no error, nothing is called then */
    protected void _triggerOnError(Runnable1<String> onError, String errorMessage) {
        if(errorMessage != null && !mCanceled)
            onError.run(errorMessage);
    }

    /** A found image. Remote files are downloaded into the search folders of SearchHelper. */
    public static abstract class Result implements Serializable {
        private static final long serialVersionUID = 4402751356620211841L;

        /** The thumb file getThumb last read, so a restored gallery can show it again */
        protected String mCachedThumbPath;

        public abstract String getTitle();
        public abstract int getWidth();
        public abstract int getHeight();
        public abstract String getImageUrl();
        /** The page the image was found on, or null */
        public abstract String getContextUrl();
        public abstract String getThumbUrl(Size thumbSize, boolean canBeSmaller);
        public abstract boolean isLocal();

        public Bitmap getThumb(Size thumbSize, boolean canBeSmaller) throws IOException {
            File file = getThumbFile(null, thumbSize, canBeSmaller);
            if(file == null)
                return null;
            mCachedThumbPath = file.getAbsolutePath();
            return loadFileThumb(mCachedThumbPath, thumbSize);
        }

        public File getImageFile(Context context) throws IOException {
            return getFile(context, new URL(getImageUrl()), "image");
        }

        public File getThumbFile(Context context, Size thumbSize, boolean canBeSmaller) throws IOException {
            String url = getThumbUrl(thumbSize, canBeSmaller);
            return url == null ? null : getFile(context, new URL(url), "thumb");
        }

        public boolean hasCachedThumbFile() {
            return mCachedThumbPath != null && new File(mCachedThumbPath).exists();
        }

        public File getCachedThumbFile() {
            return mCachedThumbPath == null ? null : new File(mCachedThumbPath);
        }

        /**
         * Downloads the url once into the images folder (origin "image") or the thumbs folder, and
         * returns the file. A file already there is returned as is.
         */
        protected File getFile(Context context, URL url, String origin) throws IOException {
            File dir = "image".equals(origin) ? SearchHelper.downloadsDir : SearchHelper.cacheDir;
            if(dir == null && context != null)
                dir = context.getCacheDir();
            String name = url.getPath().replaceAll(".*/", "").replaceAll("[^\\w.-]", "_");
            File file = new File(dir, Integer.toHexString(url.toString().hashCode()) + "_" + name);
            if(file.length() > 0)
                return file;

            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if(connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() != 200)
                throw new IOException("Download failed (" + ((HttpURLConnection) connection).getResponseCode() + "): " + url);

            // written under a temporary name, so a file of this name is always complete
            dir.mkdirs();
            File tmp = File.createTempFile("download", ".tmp", dir);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[16384];
                int read;
                while((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
            } catch(IOException e) {
                tmp.delete();
                throw e;
            }
            if(!tmp.renameTo(file) && file.length() == 0)
                throw new IOException("Could not write " + file);
            return file;
        }

        /** Decodes the file subsampled by a power of two, keeping both sides at or above the size */
        protected static Bitmap loadFileThumb(String path, Size thumbSize) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while(options.outWidth / (options.inSampleSize*2) >= Math.max(thumbSize.width, 1) && options.outHeight / (options.inSampleSize*2) >= Math.max(thumbSize.height, 1))
                options.inSampleSize *= 2;
            return BitmapFactory.decodeFile(path, options);
        }
    }
}
