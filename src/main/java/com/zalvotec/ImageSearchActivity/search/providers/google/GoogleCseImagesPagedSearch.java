/*
 * Sends one Custom Search request per page and turns each returned item into a WebResult with a
 * single thumbnail. Pages are asked for by a 1-based start offset computed from the page index.
 * Whether more pages follow is read from the response's queries.nextPage entry. The base class
 * runs the request, filters the results and reports them.
 */
package com.zalvotec.ImageSearchActivity.search.providers.google;

import android.app.Activity;

import com.zalvotec.ImageSearchActivity.search.providers.AbstractWebPagedImageSearch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Image search of the Google Custom Search JSON API (customsearch/v1, searchType=image). It needs
 * an API key and a search engine id (settings search_google_cse_key, search_google_cse_cx); the
 * host is the setting search_google_url. The API gives 10 results a page and at most 100.
 */
public class GoogleCseImagesPagedSearch extends AbstractWebPagedImageSearch {
    public static final String NAME = "googlecseimages";

    public GoogleCseImagesPagedSearch(Activity activity, String query) {
        super(activity, query);
        // Set after super in both constructors, replacing the base default of 20 with the 10
        // results a page that this API gives.
        mPerPage = 10;
    }

    public GoogleCseImagesPagedSearch(Activity activity, Map<String, String> params) {
        super(activity, params);
        mPerPage = 10;
    }

    @Override
    protected String _getPageUrl(int pageIndex) throws IOException {
        // start is 1-based: page index 0 asks from 1, index 1 from 11, index 2 from 21.
        return _getSetting("search_google_url", "https://www.googleapis.com") + "/customsearch/v1?searchType=image&safe=active"
                + "&key=" + _encode(_getSetting("search_google_cse_key", ""))
                + "&cx=" + _encode(_getSetting("search_google_cse_cx", ""))
                + "&q=" + _encode(_getQuery())
                + "&num=" + mPerPage + "&start=" + (1 + pageIndex*mPerPage);
    }

    @Override
    protected boolean _readPage(JSONObject response, ArrayList<Result> results) throws JSONException {
        // A response with no items adds nothing; it also has no nextPage, so the search ends
        // there.
        JSONArray items = response.optJSONArray("items");
        for(int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject image = item.getJSONObject("image");
            // getString("link") throws for an item without a link, which fails the whole page
            // through the base class's error callback. The thumb size is the thumbnail's longer
            // side, which getThumbUrl compares; an empty thumbnailLink is skipped by addThumb, so
            // the full image is used instead.
            results.add(new WebResult(item.optString("title"), item.getString("link"), image.optInt("width"), image.optInt("height"), image.optString("contextLink", null))
                    .addThumb(image.optString("thumbnailLink"), Math.max(image.optInt("thumbnailWidth"), image.optInt("thumbnailHeight"))));
        }
        JSONObject queries = response.optJSONObject("queries");
        // A missing queries object or nextPage entry marks the last page.
        return queries != null && queries.has("nextPage");
    }

    @Override
    public String getName() {
        return NAME;
    }
}
