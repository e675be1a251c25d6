/*
 * Maps a provider name to a new search object. One factory starts from a query text; the other
 * rebuilds a search from a params map saved with getParams. Both list the same seven names and
 * throw IllegalArgumentException for any other, so a new provider has to be added to both
 * switches. The names are each class's NAME constant, which getName returns in the providers
 * shown, so a saved name plus its params are enough to recreate a search.
 */
package com.zalvotec.ImageSearchActivity.search.providers;

import android.app.Activity;

import com.zalvotec.ImageSearchActivity.search.providers.flickr.FlickrPagedSearch;
import com.zalvotec.ImageSearchActivity.search.providers.google.GoogleCseImagesPagedSearch;
import com.zalvotec.ImageSearchActivity.search.providers.google.GoogleImagesPagedSearch;
import com.zalvotec.ImageSearchActivity.search.providers.iconfinder.IconfinderPagedSearch;
import com.zalvotec.ImageSearchActivity.search.providers.imgur.ImgurPagedSearch;
import com.zalvotec.ImageSearchActivity.search.providers.local.FilesystemPagedImageSearch;
import com.zalvotec.ImageSearchActivity.search.providers.local.MediaQueryPagedImageSearch;

import java.util.TreeMap;

/** Creates the search providers by their names */
public class PagedImageSearchHelper {

    /** A new search of the query */
    public static AbstractPagedImageSearch create(Activity activity, String providerName, String query) {
        // A switch on a String throws NullPointerException for a null name before any case is
        // checked.
        switch(providerName) {
            case MediaQueryPagedImageSearch.NAME: return new MediaQueryPagedImageSearch(activity, query);
            case FilesystemPagedImageSearch.NAME: return new FilesystemPagedImageSearch(activity, query);
            case GoogleCseImagesPagedSearch.NAME: return new GoogleCseImagesPagedSearch(activity, query);
            case GoogleImagesPagedSearch.NAME: return new GoogleImagesPagedSearch(activity, query);
            case FlickrPagedSearch.NAME: return new FlickrPagedSearch(activity, query);
            case ImgurPagedSearch.NAME: return new ImgurPagedSearch(activity, query);
            case IconfinderPagedSearch.NAME: return new IconfinderPagedSearch(activity, query);
        }
        // Reached only when no case matched, as with a misspelled or removed provider name.
        throw new IllegalArgumentException("Unknown search provider: " + providerName);
    }

    /** The search the params (of getParams) describe, from its first page */
    public static AbstractPagedImageSearch create(Activity activity, String providerName, TreeMap<String, String> params) {
        // The params stand in for the query. Page counters are not params, so the rebuilt search
        // asks for its first page again.
        switch(providerName) {
            case MediaQueryPagedImageSearch.NAME: return new MediaQueryPagedImageSearch(activity, params);
            case FilesystemPagedImageSearch.NAME: return new FilesystemPagedImageSearch(activity, params);
            case GoogleCseImagesPagedSearch.NAME: return new GoogleCseImagesPagedSearch(activity, params);
            case GoogleImagesPagedSearch.NAME: return new GoogleImagesPagedSearch(activity, params);
            case FlickrPagedSearch.NAME: return new FlickrPagedSearch(activity, params);
            case ImgurPagedSearch.NAME: return new ImgurPagedSearch(activity, params);
            case IconfinderPagedSearch.NAME: return new IconfinderPagedSearch(activity, params);
        }
        throw new IllegalArgumentException("Unknown search provider: " + providerName);
    }
}
