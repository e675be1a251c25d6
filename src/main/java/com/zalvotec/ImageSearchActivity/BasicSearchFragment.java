/*
 * Runs paged image searches against a local media query, the filesystem or web providers, and
 * shows the results in a grid gallery whose thumbnails load in the background. A search goes from
 * _startSearch to _initializeSearchProvider, which clears the results and creates a new provider,
 * and then to _loadNextSearchPageIfNecessary, whose page callback appends Items to
 * state.galleryList. _loadNextResultImagesIfNecessary then starts thumb tasks for the pending
 * items nearest the visible range. state.galleryList is shared by the adapter, the page callback
 * and the thumb loader, and it is also the lock that guards imagesLoading. Thumb tasks compare the
 * current mSearchProvider with the one they started under, so work from an earlier search drops
 * out. A selection action mode lets the user share, delete, inspect or set as wallpaper the
 * selected items, and trimMemory unloads thumbnails that are far from view.
 */
package com.zalvotec.ImageSearchActivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.BaseApplication;
import com.solvelin.appsupport.activity.BaseContentFragment;
import com.solvelin.appsupport.activity.ContentBaseActivity;
import com.solvelin.appsupport.components.GalleryView;
import com.solvelin.appsupport.dialogs.DialogConfirm;
import com.solvelin.appsupport.dialogs.DialogInfo;
import com.solvelin.appsupport.graphics.Size;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.Function;
import com.solvelin.appsupport.runnables.Runnable1;
import com.zalvotec.ImageSearchActivity.helpers.SearchHelper;
import com.zalvotec.ImageSearchActivity.helpers.WallpaperHelper;
import com.zalvotec.ImageSearchActivity.search.providers.AbstractPagedImageSearch;
import com.zalvotec.ImageSearchActivity.search.providers.PagedImageSearchHelper;
import com.zalvotec.ImageSearchActivity.search.providers.flickr.AbstractFlickrPagedSearch;
import com.zalvotec.ImageSearchActivity.search.providers.flickr.FlickrPagedSearch;
import com.zalvotec.ImageSearchActivity.search.providers.google.GoogleImagesPagedSearch;
import com.zalvotec.ImageSearchActivity.search.providers.local.FilesystemPagedImageSearch;
import com.zalvotec.ImageSearchActivity.search.providers.local.MediaQueryPagedImageSearch;
import com.zalvotec.ImageSearchActivity.widgets.SearchGalleryAdapter;
import com.zalvotec.ImageSearchActivity.widgets.SearchGalleryAdapter.Item;
import com.zalvotec.ImageSearchActivity.widgets.ThumbGalleryAdapter.Item.Status;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;
import com.zalvotec.helpers.Str;
import com.zalvotec.utils.MemoryTrimmer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Registered with MemoryTrimmer in onCreate, so trimMemory can be called to drop loaded thumbnails
 * back to placeholders.
 */
public class BasicSearchFragment<APP extends BaseApplication<?>, T extends BasicSearchActivity<APP, ?,?,?>>
        extends BaseContentFragment<APP, T>
        implements MemoryTrimmer.MemoryTrimmable {
    /**
     * Upper bound on imagesLoading, at which the loader loop stops starting thumb tasks. The thumb
     * executor has only two threads, so tasks beyond two wait in its queue.
     */
    protected static final int MAX_CONCURRENT_LOADING_IMAGES = 10;
    /**
     * Size of the window searched for thumbs to load. With visible items 100..120, candidates run
     * from 40 to 180, clamped to the list bounds. trimMemory also uses this value in its unload
     * distances.
     */
    protected static final int MAX_PRELOAD_RANGE = 60; // how many thumbs around the visible ones are preloaded

    /**
     * Default thumb width as a fraction of the smaller device dimension. On a 1080x1920 screen
     * this is 1080 * 0.3 = 324 px, which is used unless the intent's "thumbWidthDp" extra is
     * positive.
     */
    protected static float THUMB_IDEAL_WIDTH_RATIO = 0.3f;
    /**
     * Thumb bitmaps larger than this ratio of the thumb size get scaled down to the thumb size
     */
    protected static float THUMB_BITMAP_RESIZE_RATIO = 1.5f;

    protected ShareActionProvider mShareActionProvider = null;
    /**
     * Non-null while the selection action mode is shown. While it is set, a tap toggles an item's
     * selection instead of opening it. It is cleared in onDestroyActionMode and onDestroyView.
     */
    protected ActionMode mSelectionActionMode;
    /**
     * Looked up from the activity in _initGallery.
     */
    protected GalleryView mGallery;
    /**
     * Built in code by _initSearchView and attached as the action view of the search menu item, so
     * it stays null until the menu is inflated.
     */
    protected SearchView mSearchView;
    /**
     * Created once and reused across view recreation. It wraps state.galleryList, so changes to
     * that list appear after notifyDataSetChanged.
     */
    protected SearchGalleryAdapter mGalleryAdapter;

    /**
     * Both visible bounds are -1 until the first onScroll. With -1 for both, the loader treats the
     * visible center as -1 and considers items 0 to 59 first.
     */
    protected int mGalleryFirstVisibleItem = -1;
    protected int mGalleryLastVisibleItem = -1;

    /** Used for activity search */
    protected String mDefaultSearchProviderName = "mediaquery";

    /** Used for wallpaper change, gallery activity and other stuff, which does not go through the 'search' button */
    protected String mImplicitSearchProviderName = "mediaquery";

    /**
     * Replaced on every new search. Thumb tasks compare their captured provider with this field to
     * detect that a newer search has started.
     */
    protected AbstractPagedImageSearch mSearchProvider; // not serialized itself, only its params are saved

    protected static final String KEY_FRAGMENT_STATE = "fragment.state";

    protected State state;
    /**
     * Everything that must survive recreation through the Bundle. Items are serialized too, but
     * onCreate resets those without a cached thumb file to PENDING so their bitmaps are reloaded.
     */
    public static class State implements Serializable {
        private static final long serialVersionUID = -355699155712274362L;

        /** Must always be in sync with the current active search provider result */
        public ArrayList<SearchGalleryAdapter.Item> galleryList = new ArrayList<>();

        /** Active search provider name */
        public String activeProviderName = null;

        /** Provider name as selected by the user specifically. 'null' if the user has not selected one */
        public String userSelectedProviderName = null;

        /** Whether the search view is open */
        public boolean searchViewOpen = false;

        /**
         * Filled from mSearchProvider.getParams() just before saving, and set back to null in
         * onCreate once the provider has been rebuilt from it.
         */
        public TreeMap<String, String> searchParams;

        protected State() {}
    }

    /**
     * A two-thread pool created lazily by _executeThumbTask. shutdownNow in
     * _initializeSearchProvider and onDestroy interrupts its running tasks, and the next thumb
     * task creates a fresh pool.
     */
    protected ThreadPoolExecutor thumbThreadExecutor;


    /** Current loading images, for a total restriction */
    protected int imagesLoading = 0;


    /* *
     * Fragment lifecycle methods
     * ------------------- */

    @Override
    public int getFragmentLayoutId() {
        return R.layout.search_frag_body;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes trimMemory reachable from MemoryTrimmer for this fragment's lifetime.
        MemoryTrimmer.addTrimmable(this);

        // Restore path, taken when the Bundle holds the state saved by onSaveInstanceState.
        if(savedInstanceState != null && savedInstanceState.getSerializable(KEY_FRAGMENT_STATE) != null) {
            state = (State) savedInstanceState.getSerializable(KEY_FRAGMENT_STATE);
            // The provider itself is not serialized. It is rebuilt from the saved name and params
            // so paging can continue from the saved provider's settings.
            mSearchProvider = PagedImageSearchHelper.create(activity, state.activeProviderName, state.searchParams);
            state.searchParams = null; // only needed to restore the provider


            // Items with a cached thumb file get their bitmap back from that file. Items caught
            // mid-load, and items marked LOADED without a bitmap, become PENDING so the loader
            // call below picks them up.
            for(Item item : state.galleryList) {
                if(item.result.hasCachedThumbFile()) {
                    _setItemBitmap(item, SearchHelper.loadItemCachedThumbCache(item));
                } else if(item.status == Status.LOADING || (item.status == Status.LOADED && item.getBitmap() == null)) {
                    // either currently loading and wasn't saved...
                    // ... or marked as 'loaded' but bitmap wasn't saved, since only those that have a cached thumb are saved
                    item.status = Status.PENDING;
                }
            }
            // if we were loading some stuff, go ahead and load some more immediately
            _loadNextResultImagesIfNecessary();
            SearchHelper.setupItemsTransientFields(activity, state.galleryList);

        } else {
            // Fresh start. The search view starts open only when the activity reports a search
            // action.
            state = new State();
            state.searchViewOpen = activity.isSearchAction();
            // The "searchProvider" intent extra overrides the default provider name before it is
            // used below.
            String searchProviderName = activity.getIntent().getStringExtra("searchProvider");
            if(searchProviderName != null)
                mDefaultSearchProviderName = searchProviderName;
            // a search action uses the default provider, anything else the implicit one
            state.activeProviderName = state.searchViewOpen ? mDefaultSearchProviderName : mImplicitSearchProviderName;
            // A new provider starts with an empty query string, while the restore path passes the
            // saved params instead.
            mSearchProvider = PagedImageSearchHelper.create(activity, state.activeProviderName, "");
        }

        // Runs on both the restore path and the fresh path.
        SearchHelper.initDownloadsAndCacheDirectories(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The gallery needs the inflated view, so it is set up here rather than in onCreate.
        _initGallery();
    }

    @Override
    public void onStart() {
        super.onStart();
        // refresh(false) reruns the search only when the local gallery looks outdated, or, for web
        // providers, when an autosearch intent has no results yet.
        refresh(false);
    }

    /**
     * Local providers first request storage permission and then search only if refreshGallery is
     * true or _galleryMayBeOutdated reports a change. Other providers run the intent's "query"
     * when the "autosearch" extra is true and either a refresh is forced or the list is empty. The
     * provider's requery callback calls this with true.
     */
    public void refresh(boolean refreshGallery) {
        if(mSearchProvider instanceof MediaQueryPagedImageSearch || mSearchProvider instanceof FilesystemPagedImageSearch) {
            // Check for external storage permission
            activity.runWithPermissions(BaseActivity.Permission.READ_WRITE_EXTERNAL_STORAGE, new BaseActivity.OnPermissionsGrantedListener() {
                @Override
                public void onPermissionsGranted(boolean isGranted, int[] grantedList) {
                    // Nothing is refreshed when permission is denied, so the gallery keeps
                    // whatever it shows.
                    if(isGranted == false)
                        return;

                    boolean refreshNeeded = _galleryMayBeOutdated();
                    if(refreshGallery || refreshNeeded)
                        _startSearch(null, false);
                }
            });

        } else {
            // autosearch intents start the search right away
            boolean isSearch = activity.getIntent().getBooleanExtra("autosearch", false);
            String query = activity.getIntent().getStringExtra("query");
            if(isSearch && (refreshGallery || state.galleryList.isEmpty())) {
                // Passing false for submit keeps onQueryTextSubmit from firing, so the search is
                // started explicitly on the next line.
                mSearchView.setQuery(query, false);
                _startSearch(query, false);
                // Posting the call runs it after the current work on the view's message queue,
                // once the search view has taken the query.
                mSearchView.post(new Runnable() {
                    @Override
                    public void run() {
                        hideKeyboard();
                    }
                });
            }
        }
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        // Once the base class finishes initializing, a first page is requested if the gallery
        // needs more items.
        _loadNextSearchPageIfNecessary();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideKeyboard();
    }

    /** Clears the search view focus, which hides the keyboard */
    protected void hideKeyboard() {
        // mSearchView is null until the menu creates it, and stays null when hasSearch returns
        // false.
        if(mSearchView != null)
            mSearchView.clearFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The provider's params are copied into the state just before serialization, because
        // onCreate needs them to rebuild the provider.
        state.searchParams = mSearchProvider.getParams();
        outState.putSerializable(KEY_FRAGMENT_STATE, state);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The action mode refers to the old view, so the reference is dropped with it.
        mSelectionActionMode = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts running thumb tasks, and their _shouldAbort checks then see the
        // interrupt.
        if(thumbThreadExecutor != null)
            thumbThreadExecutor.shutdownNow();
    }

    /* *
     * Menu actions
     * ------------------- */
    @Override
    protected void inflateMenu() {
        // Without search, no menu is inflated and the search view is never created.
        if(hasSearch()==false)
            return;

        activity.getMenuInflater().inflate(R.menu.search, menu);
        // Runs after inflation so an existing selection gets its action mode and title again.
        _updateGallerySelectionActionMode();
        _initSearchView();

        ContentBaseActivity context = activity;
        // For search actions, the provider the user picked earlier is applied again and its menu
        // item checked.
        if(context != null && ((BasicSearchActivity)context).isSearchAction()) {
            if(state.userSelectedProviderName != null)
                setActiveSearchProvider(state.userSelectedProviderName, true);
        }


        // Each entry in the provider submenu switches provider and reruns the search. Returning
        // false leaves the menu's default handling in place.
        MenuItem searchProviderListAction = menu.findItem(R.id.search_providers_list);
        SubMenu searchProviderList = searchProviderListAction.getSubMenu();
        for(int i=0; i<searchProviderList.size(); i++) {
            searchProviderList.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    _searchProviderSelectedMenuItemChange(item);
                    return false;
                }
            });
        }
    }

    protected void _searchProviderSelectedMenuItemChange(MenuItem selectedItem) {
        // The menu id is mapped to a provider name, which throws for ids outside the six mapped
        // ones. The name is then stored as the user's choice.
        setActiveSearchProvider(_getSelectedSearchProviderName(selectedItem.getItemId()), true);
        // Reruns with whatever text is currently in the search view.
        _startSearch(mSearchView.getQuery().toString(), false);
    }


    /* *
     * Gallery
     * ------------------- */


    /**
     * Called when opening an image in full-screen.
     * @param imageFile - the actual file the item represents
     * @param item - the contextual item
     * @param position - the position in the adapter
     */
    public void onImageOpen(File imageFile, SearchGalleryAdapter.Item item, int position) {
        // Delegates to the activity, which receives the file already downloaded or resolved.
        activity.onImageOpen(imageFile, item, position);
    }

    protected void _initGallery() {
        mGallery = (GalleryView) findViewById(R.id.gallery);
        // The adapter is created only once, so an adapter that survives view recreation keeps its
        // selection and thumb size.
        if(mGalleryAdapter == null)
            mGalleryAdapter = new SearchGalleryAdapter(activity, state.galleryList);

        mGalleryAdapter.setItemOverlayResource(R.drawable.gallery_selection_overlay);

        // The "thumbInfo" extra, true by default, controls whether item titles are drawn.
        mGalleryAdapter.setShowItemTitle(
                activity.getIntent().getBooleanExtra("thumbInfo", true)
        );
        // The "thumbPadding" extra is read in dp and converted to px, and it feeds into the column
        // math in _updateGalleryThumbSize.
        mGalleryAdapter.setThumbPadding(
                AH.px(activity, activity.getIntent().getFloatExtra("thumbPadding", 0))
        );

        mGallery.setAdapter(mGalleryAdapter);

        // on gallery resize, update the cell size
        mGallery.setOnSizeChangedListener(new GalleryView.OnSizeChangedListener() {
            // Column count and thumb size are recomputed from the new gallery width.
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                _updateGalleryThumbSize(w);
            }
        });

        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int pos, long id) {
                // Outside selection mode a tap opens the item, downloading it first if it is
                // remote. Inside selection mode the tap toggles the item's selection.
                if(mSelectionActionMode == null) {
                    final Item item =  mGalleryAdapter.getItem(pos);
                    _openItem(item, null, new Runnable1<File>() {
                        @Override
                        public void run(File file) {
                            onImageOpen(file, item, pos);
                        }
                    });

                } else {
                    // if in selection mode, toggle the selection
                    _toggleGalleryItemSelection(pos);
                }
            }
        });

        // Registers the same width-driven recomputation as the listener above.
        mGallery.setOnSizeChangedListener(new GalleryView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                _updateGalleryThumbSize(w);
            }
        });



        mGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press starts selection mode, because toggling the first item creates the
                // action mode.
                _toggleGalleryItemSelection(position);

                // send a canceled touch to the gallery view
                MotionEvent e = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                // The synthetic cancel event ends the gesture in progress in the gallery view.
                mGallery.onTouchEvent(e);
                // recycle hands the obtained MotionEvent back to the event pool.
                e.recycle();
                return true;
            }
        });

        // load more pages and thumbs while scrolling
        mGallery.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // load next page if necessary
                _loadNextSearchPageIfNecessary();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load next thumb if necessary
                mGalleryFirstVisibleItem = firstVisibleItem;
                // Inclusive last index: with first 12 and 9 visible items, the last is 12 + 9 - 1
                // = 20.
                mGalleryLastVisibleItem = firstVisibleItem + visibleItemCount - 1;
                _loadNextResultImagesIfNecessary();
            }
        });

        // force initialization so it doesn't end up using other dimensions
        _updateGalleryThumbSize(-1);
    }

    protected void _toggleGalleryItemSelection(int position) {
        // The change is reflected in the adapter, then the action mode is started, retitled or
        // finished to match the new count.
        mGalleryAdapter.setSelected(position, !mGalleryAdapter.isSelected(position));
        _updateGallerySelectionActionMode();
    }

    protected void _updateGallerySelectionActionMode() {
        // inflateMenu can call this before the view exists, in which case there is nothing to
        // update yet.
        if(mGallery == null)
            return;

        boolean shouldShowSelectionActionMode = mGalleryAdapter.getSelectedItemsCount() >= 1;
        if(shouldShowSelectionActionMode) {
            if(mSelectionActionMode == null) {
                // The action mode starts on the first selection. Later selections only update its
                // title and share intent.
                mSelectionActionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(new SelectionActionMode());
            }

            _setDefaultShareIntent();
            // The title shows the selected count through the t_n_selected format string.
            String selectedCountTitle = AH.string(activity, R.string.t_n_selected, mGalleryAdapter.getSelectedItemsCount());
            mSelectionActionMode.setTitle(selectedCountTitle);

        } else {
            // When the selection becomes empty, finishing the mode runs onDestroyActionMode, which
            // clears the selection and the reference.
            if(shouldShowSelectionActionMode == false && mSelectionActionMode != null)
                mSelectionActionMode.finish();
        }
    }

    /** Default share intent for the selected items */
    protected void _setDefaultShareIntent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The share intent is built on a background thread, and the result is applied on
                // the UI thread only if the fragment is not finishing.
                final Intent intent = SearchHelper.getItemsShareIntent(activity, mGalleryAdapter.getSelectedItems());
                _runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing happens unless a ShareActionProvider has been attached by
                        // initShareMenuIcon.
                        if(mShareActionProvider != null)
                            mShareActionProvider.setShareIntent(intent);
                    }
                });
            }
        }).start();
    }



    protected void _setWallpaper(Item item) {
        Size deviceSize = AH.getDeviceSize(activity);
        // The size is squared to the larger side, so 1080x1920 becomes 1920x1920. Passed as
        // idealSize, it makes remote items download as a thumb of that size instead of the full
        // image.
        deviceSize.width = deviceSize.height = Math.max(deviceSize.width, deviceSize.height);
        _openItem(item, deviceSize, new Runnable1<File>() {
            @Override
            public void run(final File file) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
                try {
                    WallpaperHelper.WallpaperSizeInfo wallpaperSizeInfo = WallpaperHelper.getWallpaperIdealSize(getContext());
                    // The wallpaper manager's ideal size is doubled on both axes and used as the
                    // bound when decoding the local file.
                    Size wallpaperIdealSize = new Size(wallpaperSizeInfo.idealWidthMax*2, wallpaperSizeInfo.idealHeight*2);
                    Bitmap bitmap = SearchHelper.loadLocalImageMemorySafe(file.getAbsolutePath(), wallpaperIdealSize);

                    wallpaperManager.setBitmap(bitmap);
                    // After the wallpaper is set, the app is sent to the home screen.
                    AH.minimizeToDesktop(activity);

                } catch (FileNotFoundException e) {
                    activity.toast("Image not found: " + file.getAbsolutePath());
                } catch (Throwable e) {
                    // The catch takes any Throwable, so decoding errors such as OutOfMemoryError
                    // also end in a toast instead of a crash.
                    activity.toast("There was an error setting the wallpaper: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    protected void _openItem(Item item, final Size idealSize, final Runnable1<File> action) {
        _openItems(Arrays.asList(item), idealSize, new Runnable1<List<File>>() {
            @Override
            public void run(List<File> files) {
                // The action does not run when no file came back, for example after a failed
                // download or a skipped local file.
                if(files.size() >= 1)
                    action.run(files.get(0));
            }
        });
    }

    protected void _openItems(final List<Item> items, final Size idealSize, final Runnable1<List<File>> action) {
        // A null or empty list returns without calling the action.
        if(items == null || items.size() == 0)
            return;

        // local items already have a file, remote items get downloaded first
        if(items.get(0).result.isLocal() == true) {
            // Items are treated as local or remote based on the first item alone. Local files are
            // resolved synchronously, and any that throw IOException are skipped, so the list can
            // be shorter than items.
            List<File> files = new ArrayList<>(items.size());
            for(Item item : items) {
                try {
                    files.add(item.result.getImageFile(activity));
                } catch (IOException e) {
                    e.printStackTrace();
                    // skip the file, the missing ones are simply not passed on
                }
            }
            action.run(files);

        } else {
            // Remote items are downloaded in an AsyncTask with a progress dialog, and the action
            // runs on the UI thread afterwards.
            new AsyncTask<Void, Void, List<File>>() {
                // Keeps a handle on the task so the dialog's Cancel listener can cancel it from
                // inside that inner class.
                AsyncTask<Void, Void, List<File>> task = this;
                boolean canceled = false;
                ProgressDialog dialog;
                // The list is synchronized because several download workers add to it
                // concurrently.
                List<Item> failedItems = Collections.synchronizedList(new ArrayList<Item>());

                List<File> downloadedFiles = Collections.synchronizedList(new ArrayList<File>(items.size()));

                @Override
                protected void onPreExecute() {
                    dialog = new ProgressDialog(BasicSearchFragment.this.activity);
                    _updateDialogMessage();
                    dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // canceled blocks the action, and cancel(true) interrupts the
                            // background thread waiting in awaitTermination.
                            canceled = true;
                            task.cancel(true);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }

                @Override
                protected List<File> doInBackground(Void... voids) {
                    Thread.currentThread().setName("BasicSearchFragment.ItemsOpenerThread");
                    try {
                        // Pool size comes from the provider's getConcurrentFetchLimit(5).
                        ExecutorService downloadExecutor = Executors.newFixedThreadPool(mSearchProvider.getConcurrentFetchLimit(5));

                        for(final Item item : items) {
                            downloadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        File downloadedFile;
                                        // A non-null idealSize, which is the wallpaper case,
                                        // fetches a thumb file of that size. Otherwise the full
                                        // image file is fetched.
                                        if (idealSize != null) {
                                            downloadedFile = item.result.getThumbFile(activity, idealSize, false);
                                        } else {
                                            downloadedFile = item.result.getImageFile(activity);
                                        }
                                        // A null result is neither counted as downloaded nor as
                                        // failed, but it still shows up in the shortfall counted
                                        // by onPostExecute.
                                        if(downloadedFile != null)
                                            downloadedFiles.add(downloadedFile);

                                        // Progress is published after every item, success or
                                        // failure, so the dialog's counts advance.
                                        publishProgress();
                                    } catch (Throwable e) {
                                        // couldn't download the image, reported on the UI thread
                                        failedItems.add(item);
                                        publishProgress();
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        // shutdown accepts no new jobs, and the wait is capped at 300 seconds.
                        // After a timeout the files gathered so far are returned while any
                        // remaining workers keep running.
                        downloadExecutor.shutdown();
                        downloadExecutor.awaitTermination(5*60, TimeUnit.SECONDS); // wait at most 5 minutes

                        return downloadedFiles;

                    } catch (InterruptedException e) {
                        // Reached when cancel(true) interrupts the wait. A cancelled AsyncTask
                        // gets onCancelled instead of onPostExecute.
                        return null;
                    }
                }

                @Override
                protected void onProgressUpdate(Void... values) {
                    _updateDialogMessage();
                }

                void _updateDialogMessage() {
                    // A single item shows a plain message. Several show counts such as
                    // "Downloading images (3/10)..." plus a failure line once any item has failed.
                    // The first call, from onPreExecute, shows 0 downloaded.
                    if(items.size() == 1) {
                        dialog.setMessage("Downloading image...");
                    } else {
                        dialog.setMessage(
                                "Downloading images (" + downloadedFiles.size() + "/" + items.size() + ")..." +
                                (failedItems.size() > 0 ? ("\n\nFailed downloading " + failedItems.size() + " file(s)") : "")
                        );
                    }
                }

                @Override
                protected void onPostExecute(List<File> files) {
                    if(dialog.isShowing())
                        dialog.dismiss();
                    // The shortfall covers both failures and null results. For 10 items and 7
                    // files the toast reads "3 image(s) could not be downloaded".
                    if(files.size() < items.size()) {
                        if (items.size() == 1) {
                            activity.toast("Image could not be downloaded");
                        } else {
                            activity.toast((items.size() - files.size()) + " image(s) could not be downloaded");
                        }
                    }
                    if(!canceled)
                        action.run(files);
                }
            }.execute();
        }
    }

    protected void _updateGalleryThumbSize(int galleryWidth) {
        // convert the requested thumb width from dp to px
        int requestedThumbSizeDp = AH.px(getActivity(), activity.getIntent().getIntExtra("thumbWidthDp", 0));
        // if thumb is 0, (DEFAULT) pick up a ~ good size fitting on device size
        Size deviceSize = AH.getDeviceSize(activity);
        // A negative width, passed by _initGallery before layout, falls back to the device width.
        if(galleryWidth < 0)
            galleryWidth = deviceSize.width;

        // Despite the Dp name, the value is in pixels. On a 1080x1920 device it is 1080 * 0.3 =
        // 324.
        float idealThumbSizeDp = Math.min(deviceSize.width, deviceSize.height) * THUMB_IDEAL_WIDTH_RATIO;
        float thumbSizePx;
        thumbSizePx = requestedThumbSizeDp > 0 ? requestedThumbSizeDp : idealThumbSizeDp;

        int numColumns;
        // Columns that fit, counting padding on both sides. With width 1080, padding 0 and thumb
        // 324, 1080 / 324 = 3.33 truncates to 3.
        numColumns = (int) ((galleryWidth + mGalleryAdapter.getThumbPadding()*2) / (thumbSizePx+mGalleryAdapter.getThumbPadding()*2));

        double columnWidth;
        // Each column's share of the width, rounded up: ceil(1080 / 3) = 360.
        columnWidth = Math.ceil((float) (galleryWidth + mGalleryAdapter.getThumbPadding()*2) / numColumns);

        mGallery.setNumColumns(numColumns);

        // Without a requested size, the thumb fills the column, so the padding subtracted is added
        // straight back and 360 stays 360. With a requested size, that size is used as is.
        int thumbSizeWithPadding = (int) (requestedThumbSizeDp == 0 ? (columnWidth - mGalleryAdapter.getThumbPadding()*2) + mGalleryAdapter.getThumbPadding()*2: requestedThumbSizeDp);
        // Padding on both sides is added, so a padding of 8 turns 360 into 376 for the adapter's
        // square thumb size.
        thumbSizeWithPadding = thumbSizeWithPadding + mGalleryAdapter.getThumbPadding()*2;

        mGalleryAdapter.setThumbSize(new Size(thumbSizeWithPadding, thumbSizeWithPadding));
    }

    /**
     * Only a media query provider with an empty search is checked. Any other provider, or a
     * non-empty query, counts as up to date.
     */
    protected boolean _galleryMayBeOutdated() {
        if(mSearchProvider instanceof  MediaQueryPagedImageSearch == false)
            return false;
        MediaQueryPagedImageSearch searchProvider = (MediaQueryPagedImageSearch) mSearchProvider;

        // on init: empty gallery=always outdated
        if(searchProvider.isEmptySearch() == false) {
            return false;

        } else if(mGalleryAdapter.getCount() == 0) {
            // An empty gallery for the all-images query is always treated as outdated, so the
            // first start loads it.
            return true;

        }

        // query selected images data & check for similarity
        Cursor c = searchProvider.getCursor();
        // No cursor, or fewer rows than shown items, means images have disappeared. Extra rows
        // alone are not flagged unless an ID mismatch turns up at a shown position.
        if(c == null || c.getCount() < mGalleryAdapter.getCount()) {
            // outdated: no cursor, or fewer rows than the items shown
            return true;
        }

        // The column index is looked up once and then reused for every row.
        int colID = c.getColumnIndex(MediaStore.Images.Media._ID);
        int initialColumnCount = c.getColumnCount(); // to debug random exception
        for(int i=0; i<mGalleryAdapter.getCount(); i++) {
            SearchGalleryAdapter.Item item = mGalleryAdapter.getItem(i);
            AbstractPagedImageSearch.Result result = item.result;
            if(result instanceof MediaQueryPagedImageSearch.MediaQueryResult == false)
                continue;

            MediaQueryPagedImageSearch.MediaQueryResult mqResult = (MediaQueryPagedImageSearch.MediaQueryResult) result;
            c.moveToPosition(i);
            try {
                // If the ID column index is out of range for the current cursor, a debug event is
                // sent and the gallery is reported outdated.
                if(colID >= c.getColumnCount()) {
                    A.sendDebugEvent("BasicSearchFragment._galleryMayBeOutdated() CursorIndexOutOfBoundsException", "Skipping catch for column id == column count, colID = " + colID + ", columnCount = " + c.getColumnCount() + " (initial count: "+ initialColumnCount +")");
                    return true;
                }

                // A shown item whose media ID differs from the cursor row at the same position
                // means the media set or its order changed.
                if (c.getInt(colID) != mqResult.imageId) {
                    // media IDs don't match, outdated, should refresh
                    return true;
                }

            } catch (CursorIndexOutOfBoundsException e) {
                // A row that cannot be read is reported and skipped, and checking continues with
                // the next item.
                A.sendDebugEvent("BasicSearchFragment._galleryMayBeOutdated() CursorIndexOutOfBoundsException", "e=" + D.getExceptionInfo(e));
            }
        }

        // Every comparable item matched its row, so no refresh is needed.
        return false;
    }

    /* *
     * Search
     * ------------------- */

    protected boolean hasSearch() { return true; }

    protected void _initSearchView() {
        mSearchView = new SearchView(activity.getActionbarContext());
        // Caps the expanded search field at 200 dp.
        mSearchView.setMaxWidth(AH.pxFromDp(activity, 200));
        // The expanded or collapsed state follows state.searchViewOpen, so a restored fragment
        // reopens the way it was.
        mSearchView.setIconified(!state.searchViewOpen);
        MenuItemCompat.setActionView(activity.menu.findItem(R.id.search_query), mSearchView);

        // Applies the provider that matches the open or closed state, and shows or hides the
        // provider submenu.
        _toggleSearchView(state.searchViewOpen);

        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _toggleSearchView(true);
            }
        });

        // Closing switches to the implicit provider and reruns the search with a null query.
        // Returning false lets SearchView collapse as usual.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                _toggleSearchView(false);
                _startSearch(null, false);

                return false;
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The true flag shows a toast if the query is blank for a web provider. Returning
                // false keeps SearchView's default submit handling.
                _startSearch(query, true);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    /** Toggle the 'show/hide submenu and search query' */
    protected void _toggleSearchView(boolean showTextView) {
        // Only the provider name and the menu change here, and no search is started. In a search
        // action, closing the view keeps the current provider. Otherwise closing selects the
        // implicit provider, and opening selects the user's choice or the default.
        state.searchViewOpen = showTextView;

        MenuItem searchProviderListMenu = activity.menu.findItem(R.id.search_providers_list);
        if(searchProviderListMenu != null) {
            searchProviderListMenu.setVisible(showTextView);
        }

        if(activity.isSearchAction()) {
            if(showTextView)
                setActiveSearchProvider(mDefaultSearchProviderName, false);

        } else {
            if(showTextView && state.userSelectedProviderName != null)
                setActiveSearchProvider(state.userSelectedProviderName, false);
            else if(showTextView)
                setActiveSearchProvider(mDefaultSearchProviderName, false);
            else
                setActiveSearchProvider(mImplicitSearchProviderName, false);
        }
    }



    /** Opens the search view with the given query */
    protected void _openSearchViewWithQuery(String query) {
        // Expands the search view before filling in the text.
        mSearchView.setIconified(false);
        mSearchView .setQuery(query, false);

        // move the cursor to the start of the text
        EditText et = (EditText) mSearchView.findViewById(R.id.search_src_text);
        // Puts the cursor at the start so the beginning of a long query is visible.
        et.setSelection(0);

        hideKeyboard();
    }


    public String getActiveSearchProviderName() {
        return state.activeProviderName;
    }

    /**
     * @param providerName
     * @param userSelected - hint, that you want to save the provider name when reopening the search view
     */
    public void setActiveSearchProvider(String providerName, boolean userSelected) {
        // Only the name is recorded here. The provider object is replaced on the next
        // _initializeSearchProvider.
        state.activeProviderName = providerName;
        if(userSelected)
            state.userSelectedProviderName = providerName;

        // the implicit provider is not marked in the menu
        if(state.activeProviderName.equals(mImplicitSearchProviderName) == false) {
            // _getSearchProviderMenuItemId throws RuntimeException for any name outside its six
            // mapped names.
            MenuItem item = activity.menu.findItem(_getSearchProviderMenuItemId(providerName));
            if (item != null) {
                item.setChecked(true);

                MenuItem icon = activity.menu.findItem(R.id.search_providers_list);
                // The submenu's icon copies the icon of the checked provider.
                icon.setIcon(item.getIcon());
            }
        }
    }

    /** Looks up the text field inside the search view's layout, or null if the layout differs */
    protected AutoCompleteTextView _getSearchViewTextView(SearchView searchView) {
        // Walks a fixed child path, 0 then 2 then 1 then 0, inside SearchView. Any cast failure or
        // null child along the way returns null.
        try {
            return (AutoCompleteTextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) searchView.getChildAt(0))
                    .getChildAt(2)).getChildAt(1)).getChildAt(0);

        } catch(Throwable e) {
            return null;
        }
    }


    public void performSearch(String query, String providerName) {
        _openSearchViewWithQuery(query);
        // A provider passed here is not stored as the user's choice, so reopening the search view
        // can go back to the earlier selection.
        if(providerName != null)
            setActiveSearchProvider(providerName, false);
        _startSearch(query, false);
    }

    public void performColorSearch(String query) {
        _openSearchViewWithQuery(query);

        // use google images if active, else flickr
        String newProviderName = "googleimages".equals(state.activeProviderName) == false ? "flickr" : "googleimages";
        // Google images stays if it is already active, and anything else switches to Flickr.
        setActiveSearchProvider(newProviderName, false);
        // The provider must be created before the color filter is set. The filter then applies to
        // the first page request below.
        _initializeSearchProvider(query);

        D.e("mSearchProvider=" + mSearchProvider);
        if(mSearchProvider instanceof FlickrPagedSearch) {
            ((FlickrPagedSearch)mSearchProvider).setColorCodes(AbstractFlickrPagedSearch.ColorCode.findByClosestColorName(query));
        } else {
            ((GoogleImagesPagedSearch)mSearchProvider).setImgColor(GoogleImagesPagedSearch.ImgColor.findByCode(query));
        }
        _toggleSearchProgress(true);
        _loadNextSearchPageIfNecessary();
    }

    /** Start search & hide the keyboard */
    protected void _startSearch(String query, boolean showSearchTextErrorToast) {
        // The media query and filesystem providers accept a null or blank query and list all
        // images. A web provider with the search view open rejects a query that Str.isWhitespace
        // flags. With the view closed, no check is made.
        boolean isFallbackSearch = "mediaquery".equals(state.activeProviderName) || "filesystem".equals(state.activeProviderName);
        if(state.searchViewOpen && isFallbackSearch == false && Str.isWhitespace(query)) {
            if(showSearchTextErrorToast)
                activity.toast(R.string.t_search_empty_query);
            return;
        }

        _initializeSearchProvider(query);
        _toggleSearchProgress(true);
        _loadNextSearchPageIfNecessary();
        hideKeyboard();
    }

    /** Clears the results and creates a fresh search provider */
    protected void _initializeSearchProvider(String query) {
        // Results are cleared and shown empty before the old provider is cancelled.
        state.galleryList.clear();
        mGalleryAdapter.notifyDataSetChanged();

        if(mSearchProvider != null)
            mSearchProvider.cancel();

        // The new provider is assigned before the executor shuts down. Interrupted tasks then see
        // a provider mismatch in _shouldAbort and skip their onPostExecute.
        mSearchProvider = _createSearchProvider(state.activeProviderName, query);
        if(thumbThreadExecutor != null) {
            thumbThreadExecutor.shutdownNow();
        }

        // Aborted tasks return before decrementing imagesLoading, so the counter has to be reset
        // here or the loader would stay capped.
        imagesLoading = 0;
    }

    protected AbstractPagedImageSearch _createSearchProvider(String providerName, String query) {
        return PagedImageSearchHelper.create(activity, providerName, query);
    }

    protected void _loadNextSearchPageIfNecessary() {
        if(mSearchProvider == null)
            return;

        // The provider is the lock, so the fetching check and the readNextPage call cannot
        // interleave with another caller.
        synchronized (mSearchProvider) {
            if (mSearchProvider.isFetching() || mSearchProvider.hasNoMoreResults())
                return;

            // the last visible item will be accurate if we were at the bottom, so generally we can use that
            int lastVisibleItem = mGallery.getLastVisiblePosition();
            // Item count as seen by the gallery view.
            int galleryItemCount = mGallery.getCount();

            int initialLoadedItemCount = 20;
            // Loads more once the list is within 10 items of the last visible one. With last
            // visible 35, a count of 60 is over 45, so nothing loads and the progress view is
            // hidden, while a count of 40 loads. Before anything is visible, the threshold is 20.
            int interpretedLoadedItemCount = lastVisibleItem > 0 ? lastVisibleItem + 10 : initialLoadedItemCount;
            if (galleryItemCount > interpretedLoadedItemCount) {
                _toggleSearchProgress(false);
                return;
            }

            // Four callbacks follow: a page of results, no more results, an error message, and a
            // requery request.
            mSearchProvider.readNextPage(new AbstractPagedImageSearch.OnResponseListener() {
                @Override
                public void run(final List<AbstractPagedImageSearch.Result> resultList, final int startIndex) {
                    _runOnUiThreadSafe(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (state.galleryList) {
                                // An empty page leaves the list alone but still runs the thumb and
                                // page checks below.
                                if (resultList.size() > 0) {
                                    _toggleSearchProgress(false);

                                    // drop the items from the start index on, they get replaced by this page
                                    for(int galleryListSize=state.galleryList.size()-1; galleryListSize>=startIndex; galleryListSize--)
                                        state.galleryList.remove(galleryListSize);

                                    if(state.galleryList.size() > startIndex) {
                                        throw new Error("Invalid state: galleryListSize=" + state.galleryList.size() + " must be equal to startPosition=" + startIndex);
                                    }

                                    for (int i = 0; i < resultList.size(); i++) {
                                        final AbstractPagedImageSearch.Result result = resultList.get(i);
                                        final Item item = new Item();
                                        // PENDING gives the item the loading placeholder bitmap
                                        // until its thumb arrives.
                                        _setItemStatus(item, Status.PENDING);
                                        item.title = result.getTitle();
                                        item.result = result;
                                        state.galleryList.add(item);
                                        int itemIndex = mGallery.getCount() - 1;
                                    }

                                    if (resultList.size() > 0)
                                        mGalleryAdapter.notifyDataSetChanged();
                                }
                            }

                            // Starts thumbs for the new items. The page check calls this method
                            // again and stops once the threshold is met, a fetch is running, or
                            // there are no more results.
                            _loadNextResultImagesIfNecessary();
                            _loadNextSearchPageIfNecessary(); // recursive call to trigger a new load request if we are currently at the end of the scroll
                        }
                    });
                }
            }, new Runnable() {
                @Override
                public void run() {
                    _runOnUiThreadSafe(new Runnable() {
                        @Override
                        public void run() {
                            D.i("No more results");
                            // Hides the progress view once the provider reports that there is
                            // nothing left.
                            _toggleSearchProgress(false);
                        }
                    });
                }
            }, new Runnable1<String>() {
                @Override
                public void run(final String e) {
                    _runOnUiThreadSafe(new Runnable() {
                        @Override
                        public void run() {
                            D.e("page read error: " + e);
                            // The provider's message is shown as is in a toast.
                            activity.toast("Error: " + e);
                            _toggleSearchProgress(false);
                        }
                    });
                }
            }, new Runnable() {
                // requery requested by the provider
                @Override
                public void run() {
                    // refresh(true) reruns the search without the outdated check.
                    refresh(true);
                }
            });
        }
    }

    /** Start loading a new thumb */
    protected void _loadNextResultImagesIfNecessary() {
        // galleryList is the lock for both the list and imagesLoading, which onPostExecute
        // decrements under the same lock.
        synchronized (state.galleryList) {
            Item item;

            // increase thumb threads as fast as we can
            while(imagesLoading < MAX_CONCURRENT_LOADING_IMAGES) {
                // Each pass picks the single nearest candidate, marks it, and repeats until 10
                // thumbs are loading or no candidate is left.
                item = null;
                float itemMinDist = Float.MAX_VALUE;

                // Half the visible span. OOM-failed items are retried only within this distance of
                // the center, while pending items qualify at any distance in the window.
                float visibilityRangeDepth = (mGalleryLastVisibleItem - mGalleryFirstVisibleItem) / 2f;

                int i = Math.max(mGalleryFirstVisibleItem - MAX_PRELOAD_RANGE, 0);
                int maxBound = Math.min(mGalleryLastVisibleItem + MAX_PRELOAD_RANGE, state.galleryList.size()-1);
                for(; i <= maxBound; i++) {
                    Item pendingItem = state.galleryList.get(i);
                    float pendingItemDist = _getItemVisibilityDist(i);

                    // Strict < means that on equal distance the earlier index wins. Example:
                    // visible 10..20 gives a center of 15 and a depth of 5, so an ERROR_OOM item
                    // at 30 (distance 15) is skipped and a PENDING one is taken.
                    if(pendingItemDist < itemMinDist && (
                            pendingItem.status == Status.PENDING ||
                            (pendingItemDist <= visibilityRangeDepth && pendingItem.status == Status.ERROR_OOM))
                            ) {
                        itemMinDist = pendingItemDist;
                        item = pendingItem;
                    }
                }
                if(item == null) {
                    break;
                }

                // Marking the item LOADING at once keeps the next pass from picking it again.
                item.status = Status.LOADING;
                imagesLoading++;
                _loadItemThumbAsync(item);
            }
        }
    }

    /** Distance of an item from the center of the visible range */
    protected float _getItemVisibilityDist(int itemPosition) {
        int itemGap = 4;
        // Integer division gives drops of 4, 2, 1, 1 for positions 0 to 3 and 0 from position 4
        // on. The effective range then becomes 0.2, 0.33, 0.5, 0.5 and then 1, so the first few
        // items seem closer and load sooner.
        int itemDrop = itemGap / (itemPosition + 1);
        float itemEffectiveRange = 1f / (1 + itemDrop);


        // The visible center, e.g. (10 + 20) / 2 = 15. Item 0 then scores 15 * 0.2 = 3 and item 4
        // scores 11.
        float centerPosition = (mGalleryFirstVisibleItem + mGalleryLastVisibleItem) / 2f;
        float localDist = centerPosition-itemPosition;

        float pendingItemDist = localDist * itemEffectiveRange;
        return Math.abs(pendingItemDist);
    }


    /** Runs the action on the UI thread, unless the fragment is finishing */
    protected void _runOnUiThreadSafe(final Runnable action) {
        // The finishing check runs both before posting and when the action runs, because the
        // fragment can finish in between.
        if(isFinishing())
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isFinishing())
                    return;

                action.run();
            }
        });
    }

    /**
     * Captures the current provider weakly. If the provider is replaced, or collected so that get
     * returns null, the comparison in _shouldAbort fails and the task stops.
     */
    protected void _loadItemThumbAsync(final Item item) {
        item.status = Status.LOADING;

        // the task aborts once the search provider changes
        final WeakReference<AbstractPagedImageSearch> activeSearchProvider = new WeakReference<>(mSearchProvider);


        _executeThumbTask(new AsyncTask<Void, Bitmap, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                Thread.currentThread().setName("BasicSearchFragment.ItemsThumbLoaderThread");
                if(_shouldAbort())
                    return null;

                try {
                    // wait until the adapter has a thumb size
                    long sleepMillis = 1;
                    // Backs off while the adapter has no thumb size, sleeping 1, 2, 4 ms and so on
                    // up to 8192. The loop exits once the interval reaches 16384, after about 16.4
                    // s in total, even if the size is still missing.
                    while (sleepMillis < 10000 && (mGalleryAdapter == null || mGalleryAdapter.getThumbSize() == null)) {
                        // adapter not setup yet
                        Thread.sleep(sleepMillis);
                        if (isCancelled() || isFinishing())
                            return null;

                        sleepMillis *= 2;
                    }

                    final Size thumbSize = mGalleryAdapter.getThumbSize();
                    // The fetch runs through MemoryTrimmer.create. An IOException is rethrown
                    // unchecked and ends in the Throwable catch below as an item error.
                    Bitmap resultBitmap = MemoryTrimmer.create(new Function<Bitmap>() {
                        @Override
                        public Bitmap run() {
                            try {
                                return item.result.getThumb(thumbSize, true);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                    // Checked again after the possibly slow fetch, so a new search does not
                    // receive old bitmaps.
                    if(_shouldAbort())
                        return null;


                    if(resultBitmap != null) {
                        // scale down bitmaps that are much bigger than the thumb size
                        float bitmapResizeRatio = Math.min(
                                resultBitmap.getWidth() / (float) thumbSize.width,
                                resultBitmap.getHeight() / (float)thumbSize.height
                                );
                        // The smaller of the two ratios decides. For a 360x360 thumb, a 1200x900
                        // bitmap gives min(3.33, 2.5) = 2.5, which is over 1.5, so it is scaled to
                        // 480x360. A 500x400 bitmap gives 1.11 and is kept as is.
                        if(bitmapResizeRatio > THUMB_BITMAP_RESIZE_RATIO) {
                            final int newWidth = Math.round(resultBitmap.getWidth() / bitmapResizeRatio);
                            final int newHeight = Math.round(resultBitmap.getHeight() / bitmapResizeRatio);
                            final Bitmap b = resultBitmap;
                            Bitmap bs = MemoryTrimmer.create(new Function<Bitmap>() {
                                @Override
                                public Bitmap run() {
                                    return Bitmap.createScaledBitmap(b, newWidth, newHeight, /* filter = */true);
                                }
                            });
                            _setItemBitmap(item, bs);

                        } else {
                            _setItemBitmap(item, resultBitmap);
                        }

                    } else {
                        // A null bitmap becomes ERROR_OTHER through _setItemBitmap.
                        _setItemBitmap(item, null);
                    }

                } catch (Throwable e) { // Throwable, since it can also be an error
                    // Interrupts from shutdownNow or cancel are not logged, but the item is still
                    // marked with an error status.
                    if(!(e instanceof InterruptedException)) {
                        // don't care about InterruptedExceptions
                        D.e("bad result thumb load: " + (mGalleryAdapter != null ? item.result.getThumbUrl(mGalleryAdapter.getThumbSize(), true) : "?"));
                        e.printStackTrace();
                    }
                    _setItemError(item, e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A stale task returns here without decrementing, and _initializeSearchProvider
                // has already reset the counter.
                if(_shouldAbort())
                    return;

                synchronized (state.galleryList) {
                    imagesLoading--;
                }

                // Redraws the item and fills the freed loading slot with the next candidate.
                mGalleryAdapter.notifyDataSetChanged();
                _loadNextResultImagesIfNecessary();
            }

            /** Whether the task is canceled, the fragment is gone or the search provider has changed */
            private boolean _shouldAbort() {
                // Any of these ends the task: cancellation, an interrupt on the current thread,
                // the fragment finishing or detaching, or a different active provider.
                return isCancelled() || Thread.currentThread().isInterrupted() || isFinishing() || !isAdded() || mSearchProvider != activeSearchProvider.get();
            }
        });
    }

    @SuppressLint("NewApi")
    protected <P> void _executeThumbTask(AsyncTask<P, ?, ?> task) {
        // this executor runs more than one task at the same time
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A pool shut down by _initializeSearchProvider or onDestroy is replaced on the next
            // task.
            if (thumbThreadExecutor == null || thumbThreadExecutor.isTerminating() || thumbThreadExecutor.isTerminated()) {
                // Two core threads with an unbounded queue, so at most two thumbs download at once
                // and the rest wait.
                thumbThreadExecutor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            }
            task.executeOnExecutor(thumbThreadExecutor, (P[]) null);
        } else {
            // Below HONEYCOMB, the task's default execute is used.
            task.execute((P[]) null);
        }
    }

    protected void _toggleSearchProgress(boolean visible) {
        // Looked up through the activity on each call.
        View OR_WITH_CUSTOM_LOADING_ICON = findViewById(R.id.search_progress);
        OR_WITH_CUSTOM_LOADING_ICON.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /* *
     * Helpers
     * ------------------- */

    protected String _getSelectedSearchProviderName(int itemId) {
        // Menu id to provider name. Any other id throws, and the mapping must stay the inverse of
        // _getSearchProviderMenuItemId.
        if(itemId == R.id.search_provider_gallery) {
            return "mediaquery";
        } else if(itemId == R.id.search_provider_filesystem) {
            return "filesystem";
        } else if(itemId == R.id.search_provider_google_images) {
            return "googlecseimages";
        } else if(itemId == R.id.search_provider_flickr) {
            return "flickr";
        } else if(itemId == R.id.search_provider_imgur) {
            return "imgur";
        } else if(itemId == R.id.search_provider_icon_finder) {
            return "iconfinder";
        }

        throw new RuntimeException("No search provider selected");
    }

    protected int _getSearchProviderMenuItemId(String providerName) {
        // Provider name to menu id. Any other name, including the implicit or color search names
        // if they differ, throws RuntimeException.
        if("mediaquery".equals(providerName)) {
            return R.id.search_provider_gallery;
        } else if("filesystem".equals(providerName)) {
            return R.id.search_provider_filesystem;
        } else if("googlecseimages".equals(providerName)) {
            return R.id.search_provider_google_images;
        } else if("flickr".equals(providerName)) {
            return R.id.search_provider_flickr;
        } else if("imgur".equals(providerName)) {
            return R.id.search_provider_imgur;
        } else if("iconfinder".equals(providerName)) {
            return R.id.search_provider_icon_finder;
        }

        throw new RuntimeException("Search provider could not be found");
    }

    protected View findViewById(int id) {
        // Searches the whole activity hierarchy, not only this fragment's view.
        return activity.findViewById(id);
    }

    /**
     * Detached fragments are skipped, because getResources needs an attached fragment. A null
     * bitmap is recorded as ERROR_OTHER.
     */
    protected void _setItemBitmap(Item galleryItem, Bitmap bitmap) {
        // fragment was closed or something, and we're still trying to set the bitmap, just get outta here
        if(isAdded() == false) {
            return;
        }

        if(bitmap != null) {
            galleryItem.setBitmap(getResources(), bitmap);
        } else {
            _setItemStatus(galleryItem, Status.ERROR_OTHER);
        }
    }

    protected void _setItemError(Item galleryItem, Throwable e) {
        Status status;
        // An OutOfMemoryError at the root becomes ERROR_OOM, which the loader retries near the
        // visible center. Any other failure becomes ERROR_OTHER and is not retried.
        status = AH.getRootError(e) instanceof OutOfMemoryError ? Status.ERROR_OOM : Status.ERROR_OTHER;

        _setItemStatus(galleryItem, status);
    }

    /** Loading, Bad Image - uses a resource image */
    protected void _setItemStatus(Item galleryItem, Status status) {
        // fragment was closed or something, and we're still trying to set the bitmap, just get outta here
        if(isAdded() == false)
            return;

        // Only placeholder statuses are accepted. PENDING and LOADING get the loading image, error
        // statuses get the bad image, and anything else, such as LOADED, throws
        // InvalidParameterException.
        Resources resources = getResources();
        Bitmap statusBitmap;

        if(status == Status.PENDING || status == Status.LOADING) {
            statusBitmap = SearchHelper.loadResourceImageCached(resources, R.drawable.loading);
            galleryItem.setBitmap(resources, statusBitmap, status);

        } else if(Status.isError(status)) {
            statusBitmap = SearchHelper.loadResourceImageCached(resources, R.drawable.bad_image);
            galleryItem.setBitmap(resources, statusBitmap, status);

        } else {
            throw new InvalidParameterException("Invalid status type for this method: " + status);
        }
    }


    /**
     * Returns false when detached or finishing, and true only if at least one item was unloaded.
     */
    @Override
    public boolean trimMemory(int level) {
        if(!isAdded() || isFinishing())
            return false;

        // unload the loaded thumbs that are far enough from the visible items for the memory level
        boolean trimmed = false;
        for(int i=0; i<state.galleryList.size(); i++) {
            Item item = state.galleryList.get(i);
            float dist = _getItemVisibilityDist(i);
            // Half the visible span, the same value for every item.
            float preloadRangeFactor = (mGalleryLastVisibleItem - mGalleryFirstVisibleItem) / 2f;

            // With visible 10..20 the factor is 5. Any level unloads LOADED items beyond 125,
            // medium beyond 65, high beyond 5, and critical unloads every loaded item. Unloaded
            // items go back to PENDING and reload when they come near the view again.
            boolean canUnloadItem = item.status == Status.LOADED &&
                    (dist > MAX_PRELOAD_RANGE*2 + preloadRangeFactor ||
                    (dist > MAX_PRELOAD_RANGE + preloadRangeFactor && MemoryTrimmer.isLevelMedium(level)) ||
                    (dist > preloadRangeFactor && MemoryTrimmer.isLevelHigh(level)) ||
                    MemoryTrimmer.isLevelCritical(level)
                    );

            if(canUnloadItem) {
                _setItemStatus(item, Status.PENDING);
                trimmed = true;
            }
        }

        return trimmed;
    }


    public void appendExceptionInfo(StringBuilder sb) {
        // Adds the active provider's class name, or "?" when there is none.
        sb.append("search=" + (mSearchProvider != null ? mSearchProvider.getClass().getName() : "?"));
    }

    /** Adds options to share, delete & show details of the selected files & set wallpaper */
    protected class SelectionActionMode implements ActionMode.Callback {
        /**
         * The share item uses the chooser-based handler rather than a ShareActionProvider.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            activity.getMenuInflater().inflate(R.menu.search_selection, menu);

            MenuItem shareAction = menu.findItem(R.id.action_share);
            initShareMenuIconLegacy(shareAction);

            return true;
        }

        /**
         * Attaches a ShareActionProvider and stores it for _setDefaultShareIntent. When a share
         * target is chosen, the intent gets the selected files, with no follow-up action.
         */
        private void initShareMenuIcon(MenuItem shareAction) {

            mShareActionProvider = new ShareActionProvider(activity);
            MenuItemCompat.setActionProvider(shareAction, mShareActionProvider);

            mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
                @Override
                public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                    addSelectedFilesToShareIntent(intent, null);
                    return true;
                }
            });
        }

        /** Opens a chooser to share the selected images */
        private void initShareMenuIconLegacy(MenuItem shareAction) {
            // Tapping share builds an ACTION_SEND intent for images and opens a chooser once the
            // files are attached.
            shareAction.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    final Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("image/*");
                    // the chooser starts once the files (downloaded first for web items) are in the intent
                    addSelectedFilesToShareIntent(sendIntent, new Runnable() {
                        @Override
                        public void run() {
                            startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.t_Share_the_selected_images)));
                        }
                    });
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }

        /**
         * Opens (downloading if needed) the selected items and puts their shareable uris
         * into the intent's stream extra, then runs onAdded (if given).
         */
        private void addSelectedFilesToShareIntent(final Intent intent, final Runnable onAdded) {

            // The selection is read once, and the branch below uses its size rather than the
            // number of files that arrived.
            final List<Item> selectedItems = mGalleryAdapter.getSelectedItems();
            _openItems(selectedItems, null, new Runnable1<List<File>>() {
                @Override
                public void run(List<File> files) {
                    // Removes any stream from an earlier share before adding the current files.
                    intent.removeExtra(Intent.EXTRA_STREAM);

                    // One selected item is sent as a single Uri. Several are sent as a Uri list
                    // under the same extra, with ACTION_SEND_MULTIPLE.
                    if(files.isEmpty())
                        return;
                    // The branch uses the selection size, so two selected items with one failed
                    // download still produce ACTION_SEND_MULTIPLE with a one-entry list.
                    if(selectedItems.size() == 1) {
                        intent.putExtra(Intent.EXTRA_STREAM, AH.getIntentFileUri(activity, files.get(0)));
                    } else {
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        ArrayList<Uri> uriList = new ArrayList<>();
                        for(File file : files)
                            uriList.add(AH.getIntentFileUri(activity, file));

                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                    }
                    // The chooser opens only after files were added. An empty file list returns
                    // earlier and opens nothing.
                    if(onAdded != null)
                        onAdded.run();
                }
            });
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuItem wallpaperMenu = menu.findItem(R.id.action_set_wallpaper);
            // Setting a wallpaper needs exactly one selected item.
            wallpaperMenu.setEnabled(mGalleryAdapter.getSelectedItemsCount() == 1);

            MenuItem deleteItemMenu = menu.findItem(R.id.action_delete);
            // Delete is enabled only while a media query or filesystem provider is active.
            deleteItemMenu.setEnabled(mSearchProvider instanceof  MediaQueryPagedImageSearch || mSearchProvider instanceof FilesystemPagedImageSearch);

            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_set_wallpaper) {
                // Uses the first item from the selection's iterator.
                if(mGalleryAdapter.getSelectedItemsCount() >= 1)
                    _setWallpaper(mGalleryAdapter.getSelectedItems().iterator().next());
                return true;
            }

            if (item.getItemId() == R.id.action_details) {
                if(mGalleryAdapter.getSelectedItemsCount() >= 1) {
                    // Shows the path part of the first selected item's image URL.
                    Uri uri = Uri.parse(mGalleryAdapter.getSelectedItems().iterator().next().result.getImageUrl());
                    DialogInfo.display(activity, "File location", uri.getPath(), activity.getString(R.string.t_Close), null);
                }
                return true;
            }

            if (item.getItemId() == R.id.action_delete) {
                DialogConfirm.show(activity, "Confirm delete", "Are you sure you want to delete the selected photos", new Runnable1<Boolean>() {
                    @Override
                    public void run(Boolean isDeleteConfirmed) {
                        if (isDeleteConfirmed == false)
                            return;

                        for (Item item : mGalleryAdapter.getSelectedItems()) {
                            // Items that are not local are skipped without a message.
                            if (item.result.isLocal() == false)
                                continue;

                            try {
                                File imageFile = item.result.getImageFile(activity);
                                // A file that is already missing counts as deleted. A failed
                                // delete shows a toast and stops the loop, leaving the remaining
                                // items untouched.
                                boolean deleted = !imageFile.exists() || imageFile.delete();
                                if(deleted) {
                                    removeFromMediaProvider(item);
                                } else {
                                    activity.toast("Could not delete " + imageFile);
                                    break;
                                }

                            } catch (Throwable e) {
                                D.e("ERROR e=" + e);
                                e.printStackTrace();

                                // A file that cannot be found is still removed from the media
                                // store.
                                if(e instanceof FileNotFoundException)
                                    removeFromMediaProvider(item);
                            }
                        }

                        // Finishing clears the selection through onDestroyActionMode, and the
                        // search then runs again so deleted items disappear.
                        mSelectionActionMode.finish();
                        // requery to refresh the gallery
                        _startSearch(null, /* showSearchTextErrorToast = */false);
                    }
                });

                return true;
            }

            return false;
        }

        private void removeFromMediaProvider(Item item) {
            // Only media query results carry a media store ID. Their row is deleted by _ID, and
            // other result types are left alone.
            if(item.result instanceof MediaQueryPagedImageSearch.MediaQueryResult) {
                ContentResolver cr = activity.getContentResolver();
                cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + " = ?", new String[]{((MediaQueryPagedImageSearch.MediaQueryResult) item.result).imageId + ""});
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the adapter's selection and the reference, so the next long press starts a
            // new mode.
            mGalleryAdapter.removeSelection();
            mSelectionActionMode = null;
        }
    }

}
