package com.zalvotec.ImageSearchActivity.search.providers;

import android.app.Activity;
import android.os.AsyncTask;

import com.solvelin.appsupport.graphics.Size;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.IS;
import com.solvelin.appsupport.runnables.Runnable1;
import com.zalvotec.helpers.Str;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * A search of a web service answering JSON, one request per page. The service's base address and
 * key are settings (see _getSetting), so the search can be pointed at another host.
 */
public abstract class AbstractWebPagedImageSearch extends AbstractPagedImageSearch {
    protected Activity mActivity;
    protected int mPerPage = 20;
    protected int mCurrentPageIndex = -1;
    /** Results delivered so far, the start index of the next page */
    protected int mResultCount = 0;

    protected AbstractWebPagedImageSearch(Activity activity, String query) {
        mActivity = activity;
        _setParam("query", query);
    }

    protected AbstractWebPagedImageSearch(Activity activity, Map<String, String> params) {
        mActivity = activity;
        mParams.putAll(params);
    }

    /** The address of the request for the page */
    protected abstract String _getPageUrl(int pageIndex) throws IOException;

    /** Adds the page's results; returns whether more pages follow */
    protected abstract boolean _readPage(JSONObject response, ArrayList<Result> results) throws JSONException;

    /** The Authorization header of the requests, or null */
    protected String _getAuthorization() {
        return null;
    }

    /** A setting of the app's preferences, else the system property of that name, else the default */
    protected String _getSetting(String key, String defaultValue) {
        String value = AH.getSettings(mActivity).getString(key, null);
        return !Str.isEmpty(value) ? value : System.getProperty(key, defaultValue);
    }

    protected String _getQuery() {
        return mParams.get("query");
    }

    protected static String _encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    @Override
    public void readNextPage(final OnResponseListener onResults, final Runnable onNoMoreResults, final Runnable1<String> onError, Runnable onChange) {
        // a web search needs a query
        if(Str.isWhitespace(_getQuery())) {
            _triggerOnNoMoreResults(onNoMoreResults, true);
            return;
        }
        final int pageIndex = mCurrentPageIndex + 1;
        mFetching = true;
        mActiveTask = executeTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String errorMessage = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(_getPageUrl(pageIndex)).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    String authorization = _getAuthorization();
                    if(authorization != null)
                        connection.setRequestProperty("Authorization", authorization);
                    int code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    String body = in != null ? new String(IS.getByteArrayFromInputStream(in), "UTF-8") : "";
                    if(code != 200)
                        throw new IOException("HTTP " + code + " " + body);

                    ArrayList<Result> pageResults = new ArrayList<>();
                    boolean hasMore = _readPage(new JSONObject(body), pageResults);
                    ArrayList<Result> results = new ArrayList<>();
                    for(Result result : pageResults)
                        if(isValidResult(result))
                            results.add(result);

                    mCurrentPageIndex = pageIndex;
                    int startIndex = mResultCount;
                    mResultCount += results.size();
                    _triggerOnResults(onResults, results, startIndex);
                    _triggerOnNoMoreResults(onNoMoreResults, !hasMore || pageResults.isEmpty());
                } catch(Throwable e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                } finally {
                    mFetching = false;
                }
                _triggerOnError(onError, errorMessage);
                return null;
            }
        });
    }

    /** A found web image with thumbs of known sizes */
    public static class WebResult extends Result {
        private static final long serialVersionUID = -1707339298002216470L;

        public String title, imageUrl, contextUrl;
        public int width, height;
        /** Thumb addresses by ascending longer side (thumbSizes) */
        public ArrayList<String> thumbUrls = new ArrayList<>();
        public ArrayList<Integer> thumbSizes = new ArrayList<>();

        public WebResult(String title, String imageUrl, int width, int height, String contextUrl) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.width = width;
            this.height = height;
            this.contextUrl = contextUrl;
        }

        /** Thumbs must be added smallest first */
        public WebResult addThumb(String url, int size) {
            if(!Str.isEmpty(url)) {
                thumbUrls.add(url);
                thumbSizes.add(size);
            }
            return this;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public String getImageUrl() {
            return imageUrl;
        }

        @Override
        public String getContextUrl() {
            return contextUrl;
        }

        /** The smallest thumb covering the size; else the largest thumb if smaller is fine, else the image */
        @Override
        public String getThumbUrl(Size thumbSize, boolean canBeSmaller) {
            for(int i = 0; i < thumbUrls.size(); i++)
                if(thumbSizes.get(i) >= Math.max(thumbSize.width, thumbSize.height))
                    return thumbUrls.get(i);
            return canBeSmaller && thumbUrls.size() > 0 ? thumbUrls.get(thumbUrls.size() - 1) : imageUrl;
        }

        @Override
        public boolean isLocal() {
            return false;
        }
    }
}
