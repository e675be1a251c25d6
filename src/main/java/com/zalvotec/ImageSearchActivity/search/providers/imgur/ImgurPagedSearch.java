/*
 * Builds an Imgur gallery search address from the page index and reads the JSON page into
 * WebResults. The index goes straight into the path, sorted by time. An album yields one result
 * per image, and a single item yields one result. Each result gets four thumbs, made by inserting
 * a size suffix into the image's own address.
 */
package com.zalvotec.ImageSearchActivity.search.providers.imgur;

import android.app.Activity;

import com.zalvotec.ImageSearchActivity.search.providers.AbstractWebPagedImageSearch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Gallery search of the Imgur API (3/gallery/search), sent with the app's Client-ID (setting
 * search_imgur_client_id); the host is the setting search_imgur_url. Albums give their images.
 */
public class ImgurPagedSearch extends AbstractWebPagedImageSearch {
    public static final String NAME = "imgur";

    /** Imgur's thumb suffixes and the longer side they give */
    protected static final String[] THUMB_SUFFIXES = {"t", "m", "l", "h"};
    /**
     * These sizes are paired with THUMB_SUFFIXES by index, so both arrays must keep the same
     * length and order.
     */
    protected static final int[] THUMB_SIZES = {160, 320, 640, 1024};

    public ImgurPagedSearch(Activity activity, String query) {
        super(activity, query);
    }

    public ImgurPagedSearch(Activity activity, Map<String, String> params) {
        super(activity, params);
    }

    @Override
    protected String _getPageUrl(int pageIndex) throws IOException {
        return _getSetting("search_imgur_url", "https://api.imgur.com") + "/3/gallery/search/time/" + pageIndex + "?q=" + _encode(_getQuery());
    }

    @Override
    protected String _getAuthorization() {
        return "Client-ID " + _getSetting("search_imgur_client_id", "");
    }

    @Override
    protected boolean _readPage(JSONObject response, ArrayList<Result> results) throws JSONException {
        JSONArray data = response.getJSONArray("data");
        for(int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            // A non-album item is wrapped in a one-element array so that one loop handles both
            // cases. An album with no "images" array gives null, and the loop below then skips it.
            JSONArray images = item.optBoolean("is_album") ? item.optJSONArray("images") : new JSONArray().put(item);
            for(int j = 0; images != null && j < images.length(); j++) {
                JSONObject image = images.getJSONObject(j);
                String link = image.optString("link");
                // Non-image types and animated images are skipped. So are links without a dot,
                // because the thumb addresses are cut at the last dot.
                if(!image.optString("type").startsWith("image/") || image.optBoolean("animated") || link.lastIndexOf('.') < 0)
                    continue;
                // An image whose title is JSON null takes the album's or item's title. The context
                // address uses the item's id, so album images point to the album.
                String title = image.isNull("title") ? item.optString("title") : image.optString("title");
                WebResult result = new WebResult(title, link, image.optInt("width"), image.optInt("height"), "https://imgur.com/" + item.optString("id"));
                // a thumb is the image's address with the suffix before the extension
                for(int k = 0; k < THUMB_SUFFIXES.length; k++)
                    result.addThumb(link.substring(0, link.lastIndexOf('.')) + THUMB_SUFFIXES[k] + link.substring(link.lastIndexOf('.')), THUMB_SIZES[k]);
                results.add(result);
            }
        }
        // Paging stops only when a page comes back with no items; a page of skipped items still
        // asks for the next one.
        return data.length() > 0;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
