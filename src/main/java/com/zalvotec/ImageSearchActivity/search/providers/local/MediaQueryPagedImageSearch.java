/*
 * Pages through the device's image gallery through a MediaStore query, filtered by a title glob
 * kept in mParams and ordered newest first. One cursor is queried lazily and cached, and each page
 * read first asks for storage permission. It then runs a background task that moves that cursor
 * forward by up to mPerPage usable rows, wraps each row in a MediaQueryResult, and reports
 * results, end of data and errors through the inherited trigger methods. Page order depends on the
 * shared page index and cursor position, since each read continues from where the previous one
 * stopped.
 */
package com.zalvotec.ImageSearchActivity.search.providers.local;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.graphics.Size;
import com.solvelin.appsupport.runnables.Runnable1;
import com.zalvotec.ImageSearchActivity.search.providers.AbstractPagedImageSearch;
import com.zalvotec.helpers.Str;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class MediaQueryPagedImageSearch extends AbstractPagedImageSearch{
    public static final String NAME = "mediaquery";

    public static String PATH_BASE = "/";

    /**
     * Page size: a page stops at this many accepted results or at the end of the cursor, whichever
     * comes first.
     */
    int mPerPage = 20;
    /**
     * Starts at -1 so the first read uses page index 0 and offset 0, and the second uses index 1
     * and offset 20.
     */
    int mCurrentPageIndex = -1;

    BaseActivity<?, ?, ?> mActivity;
    /**
     * Built by the first getCursor call and reused afterwards; its position carries over between
     * pages, so rows already read are not visited again.
     */
    Cursor _mCursorCache;
    /**
     * Kept so that the next page read can unregister it before registering a new one, leaving at
     * most one observer from this class on the cursor.
     */
    ContentObserver _mCursorObserver;


    /**
     * The cast throws ClassCastException unless the activity is a BaseActivity.
     */
    public MediaQueryPagedImageSearch(Activity context, String title) {
        this((BaseActivity<?, ?, ?>) context, title);
    }


    public MediaQueryPagedImageSearch(Activity context, Map<String, String> params) {
        this((BaseActivity<?, ?, ?>) context, params);
    }

    /**
     * The glob is stored under "title_glob"; a null or empty value makes isEmptySearch true, and
     * the query then returns every image.
     */
    public MediaQueryPagedImageSearch(BaseActivity<?, ?, ?> activity, String titleGlob){
        mActivity = activity;
        _setParam("title_glob", titleGlob);
    }
    public MediaQueryPagedImageSearch(BaseActivity<?, ?, ?> activity, Map<String, String> params){
        mActivity = activity;
        mParams.putAll(params);
    }

    public Cursor getCursor() {
        if(_mCursorCache != null)
            return _mCursorCache;

        String titleGlob = mParams.get("title_glob");
        // Shapes the pattern, for example "cat" becomes "*cat*" while "cat*" is kept as given. The
        // "*" set for an empty term is not used, because an empty search adds no selection.
        if(Str.isEmpty(titleGlob))
            titleGlob = "*";
        else if(!titleGlob.contains("*")) //no star was given, wrap the search term
            titleGlob = "*"+titleGlob+"*";

        String[] projection = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.TITLE,
                android.provider.MediaStore.Images.Media.DATA }; // path
        String selection = null;
        String[] selectionArgs = null;
        if(!isEmptySearch()){
            // Since selection starts as null this produces "title GLOB ?", and the null checks
            // allow the clause to be joined onto an earlier one with " and ".
            selection = (selection == null ? "" : selection + " and ") + MediaStore.Images.ImageColumns.TITLE + " GLOB ?";
            selectionArgs = selectionArgs ==null? new String[0] : selectionArgs;
            // Grows the argument array by one and puts the glob last, so the arguments stay in the
            // same order as the ? placeholders.
            selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length+1);
            selectionArgs[selectionArgs.length-1] = titleGlob;
        }
        // Ties on date taken are broken by descending id, which keeps the row order fixed between
        // queries.
        String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN+" DESC, "+MediaStore.Images.ImageColumns._ID+" DESC";

        // query the gallery, results arranged from newest to oldest
        Cursor cursor = mActivity.getContentResolver().query(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, // uri / projection
                selection, selectionArgs, sortOrder);
        // A null result is cached as null, so the != null check makes the next call query again.
        _mCursorCache = cursor;
        return cursor;
    }

    public boolean isEmptySearch(){
        String titleGlob = mParams.get("title_glob");
        return Str.isEmpty(titleGlob);
    }

    @Override
    public void readNextPage(OnResponseListener onResults, Runnable onNoMoreResults, Runnable1<String> onError, Runnable onChangeRunnable) {
        // The listener runs only after the permission result arrives. On denial the only effect is
        // a toast: no listener is called and the page index does not move.
        mActivity.runWithPermissions(BaseActivity.Permission.READ_WRITE_EXTERNAL_STORAGE, new BaseActivity.OnPermissionsGrantedListener() {
            @Override
            public void onPermissionsGranted(boolean areGranted, int[] grantResults) {
                if(areGranted)
                    readNextPageSync(onResults, onNoMoreResults, onError, onChangeRunnable);
                else
                    mActivity.toast("Permission denied");
            }
        });
    }

    /**
     * The page index advances before the task runs, so a failed read still uses up its index.
     * mFetching is cleared on every path inside the task.
     */
    public void readNextPageSync(final OnResponseListener onResults, final Runnable onNoMoreResults, final Runnable1<String> onError, final Runnable onChangeRunnable){
        final int nextPageIndex = mCurrentPageIndex+1;
        mCurrentPageIndex = nextPageIndex;
        mFetching = true;
        mActiveTask = executeTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String errorMessage = null;
                // The first call queries the content resolver here, on the background thread.
                Cursor cursor = getCursor();

                if(cursor != null){
                    // A new observer replaces the previous one on the shared cursor for each page read.
                    // onChangeRunnable runs on whatever thread delivers the change.
                    ContentObserver observer = new ContentObserver(null) {
                        @Override
                        public void onChange(boolean selfChange) {
                            super.onChange(selfChange);
                            onChangeRunnable.run();
                        }
                    };
                    if(_mCursorObserver != null)
                        cursor.unregisterContentObserver(_mCursorObserver);
                    _mCursorObserver = observer;
                    cursor.registerContentObserver(observer);

                    // fetch max per page results
                    try {
                        ArrayList<Result> results = new ArrayList<>();
                        int columnIndexID = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        int columnPath = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        int columnTitle = cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);
                        // Rows that isValidResult rejects are read but not counted, so one page
                        // can scan more than mPerPage rows.
                        while (results.size() < mPerPage && cursor.moveToNext()) {
                            int id = cursor.getInt(columnIndexID);
                            String title = cursor.getString(columnTitle);
                            String filepath = cursor.getString(columnPath);
                            MediaQueryResult result = new MediaQueryResult(mActivity, id, title, filepath);
                            if(isValidResult(result))
                                results.add(result);
                        }

                        // response and check if at the end of the results
                        int searchOffset = nextPageIndex * mPerPage;
                        _triggerOnResults(onResults, results, searchOffset);
                        // This is true only after moveToNext has failed. If a page fills exactly
                        // on the last row, the cursor still sits on that row, and the end is
                        // reported by the next read, which returns no results.
                        boolean isAtEnd = cursor.isAfterLast();
                        _triggerOnNoMoreResults(onNoMoreResults, isAtEnd);
                    }
                    catch (Throwable e) {
                        e.printStackTrace();
                        errorMessage = e.getMessage();
                    } finally {
                        mFetching = false;
                    }
                }
                else {
                    mFetching = false;
                    errorMessage = "There was an error accessing the media gallery";
                }
                // Runs on both paths. errorMessage is still null when the page was read without
                // error.
                _triggerOnError(onError, errorMessage);

                return null;
            }
        });
    }

    @Override
    public String getName() {
        return NAME;
    }

    // a local file result from the media gallery
    public static class MediaQueryResult extends Result{
        private static final long serialVersionUID = -5560306129764146270L;

        /**
         * Transient, so a deserialized result has no activity, and the thumbnail lookups that use
         * the content resolver need it set again.
         */
        public transient Activity activity;
        public int imageId;
        public String title;
        public String filepath;
        /**
         * Caches the decoded bounds so the file is decoded only once for width and height.
         */
        protected transient Point _size;

        public MediaQueryResult(Activity activity, int imageId, String title, String filepath) {
            this.activity = activity;
            this.imageId = imageId;
            this.title = title;
            this.filepath = filepath;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int getWidth() {
            return _getSize().x;
        }

        @Override
        public int getHeight() {
            return _getSize().y;
        }

        /**
         * Reads only the image header, without pixel data. Per BitmapFactory, the size is -1 by -1
         * when the file cannot be decoded.
         */
        protected Point _getSize(){
            if(_size == null){
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(getFilepath(), o2);
                _size = new Point(o2.outWidth, o2.outHeight);
            }
            return _size;
        }

        @Override
        public String getImageUrl() {
            return "file://"+getFilepath();
        }

        @Override
        public String getContextUrl() {
            return null;
        }

        @Override
        public String getThumbUrl(Size thumbSize, boolean canBeSmaller) {
            // Ignores both parameters and returns null when MediaStore has no thumbnail row for
            // this image id.
            String thumbPath = _getThumbFilepath(1);
            if(thumbPath == null)
                return null;
            return "file://"+thumbPath;
        }

        public String getFilepath(){
            return filepath;
        }

        @Override
        public boolean isLocal() {
            return true;
        }

        @Override
        public Bitmap getThumb(Size requestedSize, boolean canBeSmaller) {
            Bitmap thumb = null;
            // A micro thumbnail is tried only when both sides are at most 96 and a smaller image
            // is allowed. Next comes the mini kind, and last a subsampled decode of the full file.
            if(requestedSize.width <= 96 && requestedSize.height <= 96 && canBeSmaller){
                thumb = _loadThumbType(requestedSize, MediaStore.Images.Thumbnails.MICRO_KIND);
                if(thumb != null)
                    return thumb;
            }

            thumb = _loadThumbType(requestedSize, MediaStore.Images.Thumbnails.MINI_KIND);
            if(thumb != null)
                return thumb;

            thumb = _generateThumb(requestedSize);
            return thumb;
        }

        protected Bitmap _loadThumbType(Size requestedSize, int kind){
            String filepath = _getThumbFilepath(kind);
            // The thumbnail row can point to a file that no longer exists, so the path is checked
            // before loading it.
            if(filepath != null && new File(filepath).exists()){
                Bitmap bitmap = loadFileThumb(filepath, requestedSize);
                return bitmap;
            }
            return null;
        }

        protected Bitmap _generateThumb(Size requestedSize){
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, o2);
            // Uses the smaller ratio so that neither side drops below the request. For 4000x3000
            // to 200x200 the scale is min(20, 15) = 15, and BitmapFactory rounds that sample size
            // down to 8. A scale below 1 floors to 0, which the decoder treats as 1.
            float scale = Math.min((float)o2.outWidth/requestedSize.width,(float)o2.outHeight/requestedSize.height);
            // decode a subsampled version of the full image
            o2.inJustDecodeBounds = false;
            o2.inSampleSize = (int) Math.floor(scale);
            Bitmap result = BitmapFactory.decodeFile(filepath, o2);
            return result;
        }

        /** Get the thumbnail image filepath assoc. with this image
         *
         * @param imageKind desired thumbnail image kind
         * @return the absolute filepath, or null if none was found
         */
        protected String _getThumbFilepath(int imageKind) {
            String[] projection = { MediaStore.Images.Thumbnails.DATA };
            // The cursor is closed in the finally block even when the method returns from inside
            // the try.
            Cursor c = MediaStore.Images.Thumbnails.queryMiniThumbnail(activity.getContentResolver(), imageId, imageKind, projection);
            if(c != null){
                try {
                    if(c.moveToFirst())
                        return c.getString(c.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                    else return null;
                } finally {
                    c.close();
                }
            }
            return null;
        }

        protected Bitmap _getThumb(int imageKind){
            // Asks MediaStore for a thumbnail bitmap of this image id and kind, without options.
            Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(),
                    imageId, imageKind, null);
            return thumb;
        }

        /** Retrieve a cursor with a row for the current image
         *
         * @return database cursor
         */
        Cursor _getCursor(){
            String[] proj = { MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Thumbnails._ID};
            // Selects the row for this image's id; the caller owns the returned cursor and must
            // close it.
            String selection = MediaStore.Images.Media._ID + " = " + imageId;
            Cursor c = activity.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, null, null);
            // The result of moveToFirst is ignored, so with no matching row the cursor comes back
            // positioned before any row.
            c.moveToFirst();
            return c;
        }

        @Override
        protected File getFile(Context context, URL url, String originStr) throws IOException {
            return new File(getFilepath());
        }
    }
}
