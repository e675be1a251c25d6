/*
 * Builds each Iconfinder search address from the page index and the per-page count, and turns the
 * JSON page into WebResults. These methods override the base class's hooks for the page address,
 * the authorization value and the reading of a page. Each icon becomes one result that carries all
 * of its raster sizes as thumbs.
 */
package com.zalvotec.ImageSearchActivity.search.providers.iconfinder;

import android.app.Activity;

import com.zalvotec.ImageSearchActivity.search.providers.AbstractWebPagedImageSearch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Free icons of the Iconfinder API (v4/icons/search), sent with the API key of the setting
 * search_iconfinder_api_key; the host is the setting search_iconfinder_url. Each raster size of an
 * icon is a thumb, the largest is the image.
 */
public class IconfinderPagedSearch extends AbstractWebPagedImageSearch {
    public static final String NAME = "iconfinder";

    public IconfinderPagedSearch(Activity activity, String query) {
        super(activity, query);
    }

    public IconfinderPagedSearch(Activity activity, Map<String, String> params) {
        super(activity, params);
    }

    @Override
    protected String _getPageUrl(int pageIndex) throws IOException {
        // The offset is the page index times the page size: page 2 with 20 per page asks for icons
        // from offset 40.
        return _getSetting("search_iconfinder_url", "https://api.iconfinder.com") + "/v4/icons/search?premium=false&vector=false"
                + "&query=" + _encode(_getQuery()) + "&count=" + mPerPage + "&offset=" + pageIndex*mPerPage;
    }

    @Override
    protected String _getAuthorization() {
        return "Bearer " + _getSetting("search_iconfinder_api_key", "");
    }

    @Override
    protected boolean _readPage(JSONObject response, ArrayList<Result> results) throws JSONException {
        // A page without an "icons" array throws a JSONException out of this method.
        JSONArray icons = response.getJSONArray("icons");
        for(int i = 0; i < icons.length(); i++) {
            JSONObject icon = icons.getJSONObject(i);
            JSONArray sizes = icon.getJSONArray("raster_sizes");
            // Icons with no raster sizes are skipped, since the code below reads their last entry.
            if(sizes.length() == 0)
                continue;
            // The last raster size is taken as the image, so its preview address, width and height
            // describe the result.
            JSONObject largest = sizes.getJSONObject(sizes.length() - 1);
            JSONArray tags = icon.optJSONArray("tags");
            // The title is the first tag, or "" when there are no tags; a missing icon_id gives 0
            // in the context address.
            WebResult result = new WebResult(tags != null && tags.length() > 0 ? tags.getString(0) : "", _getPreviewUrl(largest),
                    largest.optInt("size_width"), largest.optInt("size_height"), "https://www.iconfinder.com/icons/" + icon.optInt("icon_id"));
            for(int j = 0; j < sizes.length(); j++)
                result.addThumb(_getPreviewUrl(sizes.getJSONObject(j)), sizes.getJSONObject(j).optInt("size"));
            results.add(result);
        }
        // the pages read, this one included, against the total
        return (mCurrentPageIndex + 2)*mPerPage < response.optInt("total_count");
    }

    protected String _getPreviewUrl(JSONObject rasterSize) throws JSONException {
        // Only the first format of a raster size is read; a missing or empty "formats" array
        // throws a JSONException.
        return rasterSize.getJSONArray("formats").getJSONObject(0).getString("preview_url");
    }

    @Override
    public String getName() {
        return NAME;
    }
}
