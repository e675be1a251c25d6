package com.zalvotec.ImageSearchActivity.search.providers.google;

import android.app.Activity;

import java.io.IOException;
import java.util.Map;

/** Google image search that can keep to one dominant colour (imgDominantColor of the same API) */
public class GoogleImagesPagedSearch extends GoogleCseImagesPagedSearch {
    public static final String NAME = "googleimages";

    public enum ImgColor {
        BLACK, BLUE, BROWN, GRAY, GREEN, ORANGE, PINK, PURPLE, RED, TEAL, WHITE, YELLOW;

        public String getCode() {
            return name().toLowerCase();
        }

        /** The colour of the code ("red", "Gray"...), or null if there is none */
        public static ImgColor findByCode(String code) {
            for(ImgColor color : values())
                if(color.getCode().equalsIgnoreCase(code == null ? null : code.trim()))
                    return color;
            return null;
        }
    }

    public GoogleImagesPagedSearch(Activity activity, String query) {
        super(activity, query);
    }

    public GoogleImagesPagedSearch(Activity activity, Map<String, String> params) {
        super(activity, params);
    }

    /** null searches all colours */
    public void setImgColor(ImgColor imgColor) {
        _setParam("img_color", imgColor == null ? null : imgColor.getCode());
    }

    @Override
    protected String _getPageUrl(int pageIndex) throws IOException {
        String color = mParams.get("img_color");
        return super._getPageUrl(pageIndex) + (color == null ? "" : "&imgDominantColor=" + color);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
