package com.zalvotec.ImageSearchActivity.search.providers.flickr;

import android.app.Activity;
import android.graphics.Color;

import com.zalvotec.ImageSearchActivity.search.providers.AbstractWebPagedImageSearch;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Photo searches of the Flickr REST API (format=json). The API key is the setting
 * search_flickr_api_key, the host the setting search_flickr_url. Subclasses give the method and its
 * arguments.
 */
public abstract class AbstractFlickrPagedSearch extends AbstractWebPagedImageSearch {

    /** The colours of the color_codes argument of flickr.photos.search */
    public enum ColorCode {
        RED("0", "red", 0xff2000), DARK_ORANGE("1", "dark orange", 0xa24615), ORANGE("2", "orange", 0xff7c00),
        PALE_PINK("b", "pale pink", 0xff9f9c), LEMON_YELLOW("4", "lemon yellow", 0xfffa00),
        SCHOOL_BUS_YELLOW("3", "school bus yellow", 0xffcf00), GREEN("5", "green", 0x5fff00),
        DARK_LIME_GREEN("6", "dark lime green", 0x00ab00), CYAN("7", "cyan", 0x00b2d4), BLUE("8", "blue", 0x0062c6),
        VIOLET("9", "violet", 0x8c20ba), PINK("a", "pink", 0xf52394), WHITE("c", "white", 0xffffff),
        GRAY("d", "gray", 0x7c7c7c), BLACK("e", "black", 0x000000);

        public final String code, colorName;
        public final int rgb;

        ColorCode(String code, String colorName, int rgb) {
            this.code = code;
            this.colorName = colorName;
            this.rgb = rgb;
        }

        /**
         * The colour named by the text: the same name, else the one nearest to the colour the text
         * names ("#40a0ff", "navy"...), else the longest name the text contains ("light blue").
         * Null if none fits.
         */
        public static ColorCode findByClosestColorName(String name) {
            if(name == null)
                return null;
            name = name.trim().toLowerCase().replace("grey", "gray");
            ColorCode found = null;
            for(ColorCode color : values())
                if(color.colorName.equals(name))
                    return color;
            try {
                int rgb = Color.parseColor(name.replace(" ", ""));
                long minDist = Long.MAX_VALUE;
                for(ColorCode color : values()) {
                    long dr = Color.red(rgb) - Color.red(color.rgb), dg = Color.green(rgb) - Color.green(color.rgb), db = Color.blue(rgb) - Color.blue(color.rgb);
                    if(dr*dr + dg*dg + db*db < minDist) {
                        minDist = dr*dr + dg*dg + db*db;
                        found = color;
                    }
                }
                return found;
            } catch(RuntimeException e) {
                // not a colour, look for a name in it
            }
            for(ColorCode color : values())
                if(name.contains(color.colorName) && (found == null || color.colorName.length() > found.colorName.length()))
                    found = color;
            return found;
        }
    }

    public AbstractFlickrPagedSearch(Activity activity, String query) {
        super(activity, query);
    }

    public AbstractFlickrPagedSearch(Activity activity, Map<String, String> params) {
        super(activity, params);
    }

    /** The method and its own arguments, as "method=...&..." */
    protected abstract String _getMethodArguments(int pageIndex) throws IOException;

    @Override
    protected String _getPageUrl(int pageIndex) throws IOException {
        return _getSetting("search_flickr_url", "https://api.flickr.com") + "/services/rest/?format=json&nojsoncallback=1"
                + "&api_key=" + _encode(_getSetting("search_flickr_api_key", ""))
                + "&extras=url_q,url_n,url_z,url_b,owner_name&per_page=" + mPerPage + "&page=" + (pageIndex + 1)
                + "&" + _getMethodArguments(pageIndex);
    }

    @Override
    protected boolean _readPage(JSONObject response, ArrayList<Result> results) throws JSONException {
        if(!"ok".equals(response.optString("stat")))
            throw new JSONException(response.optString("message", "Flickr error"));
        JSONObject photos = response.getJSONObject("photos");
        for(int i = 0; i < photos.getJSONArray("photo").length(); i++) {
            JSONObject photo = photos.getJSONArray("photo").getJSONObject(i);
            // the largest size given is the image
            String size = photo.has("url_b") ? "b" : photo.has("url_z") ? "z" : "n";
            results.add(new WebResult(photo.optString("title"), photo.optString("url_" + size, null),
                    photo.optInt("width_" + size), photo.optInt("height_" + size),
                    "https://www.flickr.com/photos/" + photo.optString("owner") + "/" + photo.optString("id"))
                    .addThumb(photo.optString("url_q"), 150)
                    .addThumb(photo.optString("url_n"), 320)
                    .addThumb(photo.optString("url_z"), 640));
        }
        return photos.optInt("page") < photos.optInt("pages");
    }
}
