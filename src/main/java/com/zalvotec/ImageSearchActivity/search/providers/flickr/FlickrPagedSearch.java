/*
 * Runs a Flickr photo search on the query text, optionally limited to chosen colours. Both the
 * query and the colour filter live in the params, so they survive a rebuild from getParams.
 * _getMethodArguments turns them into the method part of the request, and the base class adds the
 * key, the extras and the paging.
 */
package com.zalvotec.ImageSearchActivity.search.providers.flickr;

import android.app.Activity;

import java.io.IOException;
import java.util.Map;

/** flickr.photos.search of the query's text, among photos of the chosen colours if any */
public class FlickrPagedSearch extends AbstractFlickrPagedSearch {
    public static final String NAME = "flickr";

    public FlickrPagedSearch(Activity activity, String query) {
        super(activity, query);
    }

    public FlickrPagedSearch(Activity activity, Map<String, String> params) {
        super(activity, params);
    }

    /** No colour (or only nulls) searches all colours */
    public void setColorCodes(ColorCode... colorCodes) {
        StringBuilder codes = new StringBuilder();
        for(ColorCode colorCode : colorCodes)
            if(colorCode != null)
                codes.append(codes.length() > 0 ? "," : "").append(colorCode.code);
        // Null is stored when no colour was given, and _getMethodArguments then leaves the filter
        // out. For example, RED, null, BLUE gives "0,8".
        _setParam("color_codes", codes.length() > 0 ? codes.toString() : null);
    }

    @Override
    protected String _getMethodArguments(int pageIndex) throws IOException {
        String colorCodes = mParams.get("color_codes");
        return "method=flickr.photos.search&safe_search=1&sort=relevance&content_types=0&text=" + _encode(_getQuery())
                + (colorCodes == null ? "" : "&color_codes=" + _encode(colorCodes));
    }

    @Override
    public String getName() {
        return NAME;
    }
}
