/*
 * Ties ThumbGalleryAdapter to items that each carry one search result. The adapter adds no
 * behaviour beyond that item type.
 */
package com.zalvotec.ImageSearchActivity.widgets;

import android.content.Context;

import com.zalvotec.ImageSearchActivity.search.providers.AbstractPagedImageSearch;

import java.util.ArrayList;

/** The gallery of search results */
public class SearchGalleryAdapter extends ThumbGalleryAdapter<SearchGalleryAdapter.Item> {

    public SearchGalleryAdapter(Context context, ArrayList<Item> items) {
        super(context, items);
    }

    /** A gallery item showing a search result */
    public static class Item extends ThumbGalleryAdapter.Item {
        private static final long serialVersionUID = 6873412956401947741L;

        /**
         * Filled in after the no-argument constructor, so it is null until set.
         */
        public AbstractPagedImageSearch.Result result;

        public Item() {
        }
    }
}
