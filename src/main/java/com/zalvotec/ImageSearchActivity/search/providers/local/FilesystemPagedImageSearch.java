/*
 * Searches image files on the device. On the first readNextPage, a background task walks the
 * folder tree and sorts the matches newest first. It keeps the list in mFiles, and every later
 * call slices the next mPerPage files from that cached list. Each call reports its results, then
 * whether this was the last page. FileResult reads an image's size lazily from the file header and
 * serves the file itself as both image and thumb.
 */
package com.zalvotec.ImageSearchActivity.search.providers.local;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.solvelin.appsupport.graphics.Size;
import com.solvelin.appsupport.runnables.Runnable1;
import com.zalvotec.ImageSearchActivity.search.providers.AbstractPagedImageSearch;
import com.zalvotec.helpers.Str;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * The image files under a folder (param "path", default the external storage) and its sub folders,
 * newest first, whose names contain the query (any case). Hidden folders are skipped.
 */
public class FilesystemPagedImageSearch extends AbstractPagedImageSearch {
    public static final String NAME = "filesystem";

    /**
     * Starting at -1 makes the first page begin at (−1 + 1) × 20 = 0.
     */
    int mPerPage = 20;
    int mCurrentPageIndex = -1;
    /** The matching files, listed on the first page read */
    ArrayList<File> mFiles;

    /**
     * The activity is not used. The default root is the external storage directory.
     */
    public FilesystemPagedImageSearch(Activity activity, String query) {
        _setParam("query", query);
        _setParam("path", Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public FilesystemPagedImageSearch(Activity activity, Map<String, String> params) {
        // The params are copied as given. Without a "path" entry, the first read fails when it
        // builds the File, and onError reports the failure.
        mParams.putAll(params);
    }

    @Override
    public void readNextPage(final OnResponseListener onResults, final Runnable onNoMoreResults, final Runnable1<String> onError, Runnable onChange) {
        // The flag stays set until the task's finally block clears it, whether the read succeeds
        // or fails.
        mFetching = true;
        mActiveTask = executeTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The tree is walked only once, so files that appear after the first page are
                    // never seen by this search.
                    if(mFiles == null) {
                        ArrayList<File> files = new ArrayList<>();
                        String query = mParams.get("query");
                        // A null or empty query becomes "", which every name contains, so all
                        // images match. Otherwise the query is lowercased to match the lowercased
                        // names.
                        _listImages(new File(mParams.get("path")), Str.isEmpty(query) ? "" : query.toLowerCase(), files);
                        Collections.sort(files, new Comparator<File>() {
                            @Override
                            public int compare(File a, File b) {
                                // Comparing b to a sorts by descending modification time, newest
                                // first.
                                return Long.compare(b.lastModified(), a.lastModified());
                            }
                        });
                        mFiles = files;
                    }
                    // For example, with 45 files the third call starts at 40 and returns files 40
                    // to 44. Since 40 + 20 ≥ 45, it then reports that there are no more results.
                    int startIndex = (mCurrentPageIndex + 1)*mPerPage;
                    ArrayList<Result> results = new ArrayList<>();
                    for(int i = startIndex; i < Math.min(startIndex + mPerPage, mFiles.size()); i++)
                        results.add(new FileResult(mFiles.get(i).getAbsolutePath()));
                    mCurrentPageIndex++;
                    _triggerOnResults(onResults, results, startIndex);
                    // With no matching files, the first call returns an empty page and reports the
                    // end at once, since 0 + 20 ≥ 0.
                    _triggerOnNoMoreResults(onNoMoreResults, startIndex + mPerPage >= mFiles.size());
                } catch(Throwable e) {
                    _triggerOnError(onError, e.toString());
                } finally {
                    mFetching = false;
                }
                return null;
            }
        });
    }

    /**
     * Walks the folder depth-first. listFiles gives null for an unreadable folder, and the loop
     * guard then treats it as empty. Hidden folders are skipped, but hidden files are still
     * matched.
     */
    protected void _listImages(File dir, String query, ArrayList<File> files) {
        File[] children = dir.listFiles();
        for(int i = 0; children != null && i < children.length; i++) {
            String name = children[i].getName().toLowerCase();
            if(children[i].isDirectory()) {
                if(!name.startsWith("."))
                    _listImages(children[i], query, files);
            } else if(name.matches(".*\\.(jpe?g|png|gif|bmp|webp)") && name.contains(query)) {
                files.add(children[i]);
            }
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    /** An image file */
    public static class FileResult extends Result {
        private static final long serialVersionUID = 2385017305546393360L;

        public String filepath;
        /**
         * Transient, so the bounds are not serialized and are read again after deserialization.
         * The field is null until the width or height is first asked for.
         */
        protected transient BitmapFactory.Options _bounds;

        public FileResult(String filepath) {
            this.filepath = filepath;
        }

        /**
         * Only the header is decoded. On a decoding error, BitmapFactory sets outWidth to -1, and
         * that result is cached like any other.
         */
        protected BitmapFactory.Options _getBounds() {
            if(_bounds == null) {
                _bounds = new BitmapFactory.Options();
                _bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filepath, _bounds);
            }
            return _bounds;
        }

        @Override
        public String getTitle() {
            return new File(filepath).getName();
        }

        @Override
        public int getWidth() {
            return _getBounds().outWidth;
        }

        @Override
        public int getHeight() {
            return _getBounds().outHeight;
        }

        @Override
        public String getImageUrl() {
            return "file://" + filepath;
        }

        @Override
        public String getContextUrl() {
            return null;
        }

        @Override
        public String getThumbUrl(Size thumbSize, boolean canBeSmaller) {
            // The thumb address is the full file's address.
            return getImageUrl();
        }

        @Override
        public boolean isLocal() {
            return true;
        }

        @Override
        public Bitmap getThumb(Size thumbSize, boolean canBeSmaller) {
            return loadFileThumb(filepath, thumbSize);
        }

        @Override
        protected File getFile(Context context, URL url, String origin) {
            // The URL and origin are ignored; the result's own file is returned.
            return new File(filepath);
        }
    }
}
