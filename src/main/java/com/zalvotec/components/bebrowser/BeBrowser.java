/*
 * Embeds a small web browser as a vertical layout: an address bar with favicon and favorite
 * toggle, a WebView, and a start page that lists saved favorites. Favorites live in a "favorites"
 * database table and are mirrored in favoritesArray, which backs the list adapter and the star
 * toggle; every change writes the table first and then either edits or reloads the array. Callers
 * must hand over an ActionModeCompat through setActionModeCompat before the start page can be
 * shown, because that call creates the list adapter. The WebView itself is configured lazily on
 * the first setText call, which then routes to gotoUrl for real input or to the start page for
 * empty input. Long presses on links or images open a contextual action mode built from the last
 * hit test.
 */
package com.zalvotec.components.bebrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvelin.appsupport.adapter.item.Item;
import com.solvelin.appsupport.components.CheckableListItem;
import com.solvelin.appsupport.components.actionbar.ActionModeCompat;
import com.solvelin.appsupport.components.actionbar.ActionModeListener;
import com.solvelin.appsupport.components.actionbar.ListActionModeListener;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.DH;
import com.solvelin.appsupport.runnables.Runnable2;
import com.zalvotec.debug.D;

import java.util.ArrayList;
import java.util.List;

public class BeBrowser extends LinearLayout {

    public static final String ACTION_MODE_FAVORITES = "browser favorites";

    /**
     * onPageStarted compares against this value and leaves the address field alone for a blank
     * page, so the text already shown there survives.
     */
    static final String BLANK_PAGE_URL = "about:blank";

    private Context context;
	/**
	 * Optional progress listener; every WebView callback checks it for null before use.
	 */
	Events event;
	private OnUrlChangedListener urlChangedListener;

	
	/**
	 * Stays null if the helper's constructor throws in init, since that failure is only reported
	 * with a toast.
	 */
	BeBrowser_SQLoh db = null;
	/**
	 * Cursor field shared by updateBrowserFavourites and ShowEditDialog; each of them closes it
	 * after reading.
	 */
	Cursor row = null;

	public WebIconDatabase wid;

	private RelativeLayout browser_toolbar;
	private WebView browserWebView;
	private EditText browser_address;
	private ImageView browser_favicon;
	private View browser_startpage;
	private View favoriteOffView, favoriteOnView;
	private ListView favoritesListView;

    protected ActionModeCompat actionModeCompat;

	/**
	 * Only this constructor forces vertical orientation; the XML constructor leaves orientation to
	 * the layout attributes.
	 */
	public BeBrowser(Context context) {
		super(context);
        setOrientation(LinearLayout.VERTICAL);
		init(context);
	}

	public BeBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

    public int getToolbarVisibility() {
        return browser_toolbar.getVisibility();
    }

    public void setToolbarVisibility(int visibility) {
        this.browser_toolbar.setVisibility(visibility);
    }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
	}

	@Override
	public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LinearLayout.LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LinearLayout.LayoutParams;
	}

	@Override
	protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
		return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Inflates the layout into this view and wires the toolbar buttons. In edit mode only the
	 * database and the inflation run, so all view fields and the icon database stay null.
	 */
	private void init(Context context) {

		this.context = context;

		// Failure here is caught and shown, so inflation still happens and the view can appear
		// even without storage.
		try {
			db = new BeBrowser_SQLoh(context);
		} catch (Throwable e) {
			handle_process_error(e);
		}

		View.inflate(context, R.layout.bebrowser, this);

        if(!isInEditMode()) {
            wid = WebIconDatabase.getInstance();
            wid.open(context.getDir("icons", 0).getPath());

            browser_toolbar = (RelativeLayout) findViewById(R.id.browser_toolbar);
            browserWebView = (WebView) findViewById(R.id.browser_web);
            browser_address = (EditText) findViewById(R.id.browser_address);
            browser_favicon = (ImageView) findViewById(R.id.browser_favicon);
            browser_startpage = findViewById(R.id.browser_startpage);
            favoriteOffView = findViewById(R.id.browser_favorite);
            favoriteOnView = findViewById(R.id.browser_favorite_on);
            favoritesListView = (ListView) findViewById(R.id.favoritesListView);

            // Enter goes through setText rather than gotoUrl, so the WebView gets configured on
            // first use. Returning false lets the key event continue to default handling.
            browser_address.setOnKeyListener(new OnKeyListener() {

                public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        String url = browser_address.getText().toString();
                        setText(url);
                        hideKeyboard();
                    }
                    return false;
                }
            });

            findViewById(R.id.browser_home).setOnClickListener(new OnClickListener() {

                public void onClick(View v) {

                    // The home button rebuilds the start page only when it is hidden, because
                    // showBrowserFavorites also clears the WebView and its history.
                    if (browser_startpage.getVisibility() != View.VISIBLE) {
                        showBrowserFavorites();
                    } else {
                        msg("You are already on the homepage");
                    }
                }
            });

            findViewById(R.id.browser_favorite).setOnClickListener(new OnClickListener() {

                public void onClick(View v) {

                    String url = browser_address.getText().toString();

                    if (url.length() > 0 && !url.endsWith("://")) {

                        String name = browserWebView.getTitle();
                        D.w("title="+name);
                        // Titles longer than 50 characters are cut by shrink. For example, a
                        // 60-character title becomes its first 48 characters plus "...".
                        if (name == null || name.length() <= 0) {
                            name = "New link";
                        } else {
                            name = shrink(name, 50);
                        }

                        ContentValues values = new ContentValues();
                        values.put("name", name);
                        values.put("url", url);

                        // The returned row id is kept in the in-memory Favorite so that later
                        // delete and update calls can address that row.
                        long favID = db.insert("favorites", values);

                        D.w("inserted id="+favID);
                        favoritesArray.add(new Favorite((int) favID, name, url));


                        favoriteOffView.setVisibility(View.GONE);
                        favoriteOnView.setVisibility(View.VISIBLE);
                    } else {
                        msg("Invalid link. No favorite added");
                    }
                }
            });

            findViewById(R.id.browser_favorite_on).setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    String url = browser_address.getText().toString();

                    // Matches the address text exactly against stored URLs; without a match the
                    // click does nothing.
                    Favorite fav = getFavWithUrl(url);
                    if (fav != null) {

                        db.delete("favorites", "id=" + fav.id);
                        favoritesArray.remove(fav);

                        favoriteOffView.setVisibility(View.VISIBLE);
                        favoriteOnView.setVisibility(View.GONE);
                        msg("Favorite removed");
                    }
                }
            });
        }


    }

    public String getTitle() {
	    return browserWebView.getTitle();
    }

	protected ArrayList<Favorite> favoritesArray = new ArrayList<>();
	/**
	 * Linear scan that returns the first favorite whose url equals the argument, or null when none
	 * does.
	 */
	Favorite getFavWithUrl(String url) {
		for (Favorite fav : favoritesArray) {
			if (fav.url.equals(url)) {
				return fav;
			}
		}
		return null;
	}



	protected void clearBrowser() {
		browserWebView.loadUrl("");
		browserWebView.clearHistory();
		browserWebView.clearCache(false);

		browser_address.setText("http://");
        D.w("set default icon");
		browser_favicon.setImageResource(R.drawable.ic_insert_drive_file_black_18dp);
	}


	/**
	 * Created only in setActionModeCompat, so it is null until that call has been made.
	 */
	private BaseAdapter favoritesAdapter;

	/**
	 * The early return when no action mode helper is set also keeps updateBrowserFavourites from
	 * reaching the adapter before it exists.
	 */
	protected void showBrowserFavorites() {


        if (actionModeCompat == null) {
            msg("actionModeCompat not set! actionModeCompat=" + actionModeCompat);
            return;
        }

		      browser_favicon.setImageResource(R.drawable.ic_insert_drive_file_black_18dp);
		browser_startpage.setVisibility(View.VISIBLE);
		
		try {
			browserWebView.setVisibility(View.GONE);
		} catch (Throwable e) {
			handle_process_error(e);
		}
		
		favoriteOffView.setVisibility(View.VISIBLE);
		favoriteOnView.setVisibility(View.GONE);
		
		// Clears the WebView first, then reloads favorites from the table so the list reflects any
		// database change.
		clearBrowser();
		updateBrowserFavourites();
	}

    @Deprecated
    public void setActionMode(ActionModeCompat actionModeCompat, boolean isInvertedTheme) {
        setActionModeCompat(actionModeCompat, isInvertedTheme);
    }
    /**
     * Throws on null. Builds the list adapter over favoritesArray and captures isDarkTheme for new
     * rows, then registers tap and multi-select handling on the favorites list.
     */
    public void setActionModeCompat(ActionModeCompat actionModeCompat, final boolean isDarkTheme) {

        if (actionModeCompat == null) throw new Error("actionModeCompat=" + actionModeCompat);

        this.actionModeCompat = actionModeCompat;

        favoritesAdapter = new BaseAdapter() {

            // Icon and theme are applied only when a row view is created; recycled views keep
            // them, and only text and check state are rebound.
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckableListItem cliv;
                if (convertView == null) {
                    cliv = new CheckableListItem(context);
                    cliv.setIcon(DH.getDrawable(context, android.R.drawable.ic_menu_directions));
                    if (isDarkTheme) cliv.setInvertedTheme(true);
                } else {
                    cliv = (CheckableListItem) convertView;
                }
                Favorite item = favoritesArray.get(position);
                cliv.setText(item.name);
                cliv.setChecked(item.selected);
                return cliv;
            }


            public Object getItem(int position) {
                return favoritesArray.get(position);
            }


            public int getCount() {
                return favoritesArray.size();
            }


            public long getItemId(int position) {
                // Uses the list position as the id, not the database id.
                return position;
            }

        };

        actionModeCompat.prepareListViewForMultiSelect(
                new ActionModeCompat.OnListItemClickListener<Favorite>() {
            @Override
            public void onListItemClick(Favorite clickedItem) {
                D.w();
                openFavorite(clickedItem);
            }
        }, new ListActionModeListener(actionModeCompat, ACTION_MODE_FAVORITES, favoritesListView, favoritesAdapter) {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuItem menuItem;
                menuItem = menu.add("Edit");
                menuItem.setIcon(DH.getDrawableTintedMenuAction(context, R.drawable.ic_edit_black_24dp));
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        D.w("");
                        // Edit acts only on the first selected favorite, even when several are
                        // checked.
                        Favorite favorite = getSelectedItems(Favorite.class).get(0);
                        ShowEditDialog(favorite);

                        closeListActionMode();
                        return true;
                    }
                });
                menuItem = menu.add("Delete");
                menuItem.setIcon(DH.getDrawableTintedMenuAction(context, R.drawable.ic_delete_black_24dp));
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        D.w("");
                        List<Favorite> selectedFavorites = getSelectedItems(Favorite.class);
                        // Deletes each selected row by id, then showBrowserFavorites reloads the
                        // array from the table, and the star is refreshed against the address bar,
                        // which clearBrowser has just reset.
                        for (Favorite favorite : selectedFavorites) {
                            db.delete("favorites", "id=" + favorite.id);
                        }
                        showBrowserFavorites();
                        browser_refresh_favorite(browser_address.getText().toString());
                        msg("Favorite removed");
                        closeListActionMode();
                        return true;
                    }
                });
                return true;
            }
        });

	}

	/**
	 * Rebuilds favoritesArray from every row ordered by id, reading columns by position as id,
	 * name and url. The count check keeps an empty table from being read past its first row. The
	 * adapter must already exist for the final notify.
	 */
	protected void updateBrowserFavourites() {

        D.w("");

		favoritesArray.clear();

		row = db.query("SELECT * FROM favorites ORDER BY id asc");
		row.moveToFirst();

		if (row.getCount() > 0) {

			do {

				int id = Integer.parseInt(row.getString(0));
				String name = row.getString(1);
				String url = row.getString(2);

				favoritesArray.add(new Favorite(id, name, url));

			} while (row.moveToNext());
		}
		row.close();

		favoritesAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps size - 2 characters and appends "...", so a shortened result is size + 1 long. For
	 * example, size 50 on 60 characters gives 51. Strings at or under size come back unchanged.
	 * size must be at least 2 for the substring bounds.
	 */
	public static String shrink(String str, int size) {

		if (str.length() > size) {
			str = str.substring(0, size - 2) + "...";
		}
		return str;

	}

	/**
	 * Switches from the start page to the WebView before loading the saved URL.
	 */
	protected void openFavorite(Favorite item) {
		browser_startpage.setVisibility(View.GONE);
		browserWebView.setVisibility(View.VISIBLE);
		gotoUrl(item.url);
	}

	/**
	 * Enabling replaces the first parenthesised part of the current user agent with "(X11; Linux
	 * x86_64)". For example, "Mozilla/5.0 (Linux; Android ...) AppleWebKit" becomes "Mozilla/5.0
	 * (X11; Linux x86_64) AppleWebKit". If the string has no parentheses, substring throws, and
	 * the catch keeps the agent unchanged. Disabling passes null, which restores WebView's default
	 * agent.
	 */
	public void setDesktopMode(boolean enabled) {
		String newUserAgent = browserWebView.getSettings().getUserAgentString();
		if (enabled) {
			try {
				String ua = browserWebView.getSettings().getUserAgentString();
				String androidOSString = browserWebView.getSettings().getUserAgentString().substring(ua.indexOf("("),
						ua.indexOf(")") + 1);
				newUserAgent = browserWebView.getSettings().getUserAgentString()
						.replace(androidOSString, "(X11; Linux x86_64)");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			newUserAgent = null;
		}
		browserWebView.getSettings().setUserAgentString(newUserAgent);
		browserWebView.getSettings().setUseWideViewPort(enabled);
		browserWebView.getSettings().setLoadWithOverviewMode(enabled);
	}

	/**
	 * Set by init_browser and checked by setText, so the WebView is configured only once.
	 */
	protected boolean browser_initialised = false;

    /**
     * Written by the long-click listener just before the action mode starts, and read when that
     * mode builds its menu.
     */
    WebView.HitTestResult hitTestResult;
    ActionModeListener urlsActionModeState;

	@SuppressLint("SetJavaScriptEnabled")
	protected void init_browser() {
		browser_initialised = true;
		browserWebView.setVisibility(View.GONE);
		browserWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		browserWebView.setScrollbarFadingEnabled(false);

		WebSettings settings = browserWebView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
		settings.setSupportZoom(true);

		setDesktopMode(true);

        if (urlsActionModeState == null) {
            urlsActionModeState = new ActionModeListener(actionModeCompat, "urls") {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    D.w("");
                    // topic - link
                    final String topic = hitTestResult.getExtra();
                    mode.setTitle(topic == null ? "unknown" : topic);

                    // Clearing removes items left from the previous hit before the menu is rebuilt
                    // for this one.
                    menu.clear();

                    if (topic != null) {
                        final String url = topic;

                        MenuItem item = menu.add("Open");
                        item.setIcon(DH.getDrawableTintedMenuAction(context, R.drawable.ic_open_in_browser_black_24dp));
                        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                            public boolean onMenuItemClick(MenuItem item) {
                                actionModeCompat.closeActionMode();
                                gotoUrl(url);
                                return true;
                            }
                        });

                        item = menu.add("Copy address");
                        item.setIcon(DH.getDrawableTintedMenuAction(context, R.drawable.ic_content_copy_link_black_24dp));
                        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                            public boolean onMenuItemClick(MenuItem item) {
                                actionModeCompat.closeActionMode();
                                ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                                if(url.length() > 0) {
                                    clipboard.setText(url);
                                }
                                msg("Address has been copied to Clipboard");
                                return true;
                            }
                        });
                    }

                    // Save is offered only for plain images and image links, and it downloads from
                    // the same extra string.
                    if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                            hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                        MenuItem item = menu.add("Save");
                        item.setIcon(DH.getDrawableTintedMenuAction(context, R.drawable.ic_save_black_24dp));
                        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                            public boolean onMenuItemClick(MenuItem item) {
                                // Requires context to be an Activity. The callback closes the mode
                                // and reports either the saved path or the error message.
                                AH.downloadFileToDownloadsFolderAsync((Activity)context, topic, new Runnable2<String, Throwable>() {
                                    @Override
                                    public void run(String newAbsolutePath, Throwable error) {
                                        actionModeCompat.closeActionMode();
                                        if (newAbsolutePath != null && error == null) {
                                            msg("Saved to " + newAbsolutePath);
                                        } else if (error != null) {
                                            msg("Error: " + error.getMessage());
                                        }
                                    }
                                });
                                return true;
                            }
                        });
                    }

                    return true;
                }
            };
        }

        browserWebView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                D.w("");
                WebView.HitTestResult result = browserWebView.getHitTestResult();
                hitTestResult = result;

                // Unknown hits open no menu. Returning false lets the WebView's own long-press
                // handling run as well.
                if (result.getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                    D.w("actionModeCompat=" + actionModeCompat);
                    actionModeCompat.startActionMode(urlsActionModeState, false, true);
                }
                return false;
            }
        });

		browserWebView.setWebChromeClient(new WebChromeClient() {

			// Progress bar
			@Override
			public void onProgressChanged(WebView webview, int progress) {
				// An exception from the listener whose class name contains "Interrupt" stops the
				// page load; any other exception is rethrown wrapped.
				if (event != null) {
					try {

						event.onProgress(progress);
					} catch (Throwable e) {
						if (isInterruptException(e)) {
							browserWebView.stopLoading();
						} else {
							throw new RuntimeException(e);
						}
					}
				}
			}

			@Override
			public void onReceivedTitle(WebView webview, String title) {
				super.onReceivedTitle(webview, title);
				D.i("");
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
                // Skips recycled bitmaps, which cannot be drawn.
                if (icon != null && !icon.isRecycled()){
                    browser_favicon.setImageBitmap(icon);
                }
            }
        });

		browserWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
                Toast.makeText(context, failingUrl + "\n" + description, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPageFinished(WebView webview, String url) {
				// Exceptions from the listener at page end are swallowed so they never reach the
				// WebView.
				if (event != null) {
					try {
						event.onEndProgress();
					} catch (Throwable e) {
					}
				}
			}

			@Override
			public void onPageStarted(WebView webview, String url, Bitmap icon) {
			    D.e("favicon="+icon);
				if (event != null) {
					try {
						event.onStartProgress("Loading page...", 100);
					} catch (Throwable e) {
					}
				}

                // Runs for every page start, redirects included, so the address bar follows the
                // actual URL. The favicon goes back to the default until onReceivedIcon supplies
                // one, and the star is re-evaluated for the new URL.
                if (!url.equals(BLANK_PAGE_URL)) {
                    browser_address.setText(url);
                }
                browser_favicon.setImageResource(R.drawable.ic_insert_drive_file_black_18dp);
				browser_refresh_favorite(url);
			}


			@Override
			public void onLoadResource(WebView webview, String url) {
				super.onLoadResource(webview, url);
			}
		});

	}

    /**
     * Matches by simple class name, so InterruptedException, for example, counts.
     */
    protected boolean isInterruptException(Throwable e) {
        return e != null && e.getClass().getSimpleName().contains("Interrupt");
    }

    /**
     * Shows the filled star when the URL is saved and the empty star otherwise; exactly one of the
     * two views is visible.
     */
    protected void browser_refresh_favorite(String url) {
		// is webpage favorite?
		if (getFavWithUrl(url) != null) {
			favoriteOnView.setVisibility(View.VISIBLE);
			favoriteOffView.setVisibility(View.GONE);
		} else {
			favoriteOffView.setVisibility(View.VISIBLE);
			favoriteOnView.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts a Web Request
	 * 
	 * @param url
	 *            - website, search query or keyword
	 */

	protected void gotoUrl(String url) {

		try {

            if (!url.contains("://")) {
				if (url.contains(".") && !url.contains(" ")) {
					url = "http://" + url;
				} else {
					url = "https://www.google.com/search?q=" + Uri.encode(url);
				}
			}

			if (browser_startpage.getVisibility() != View.GONE) {
				browser_startpage.setVisibility(View.GONE);
			}
			if (browserWebView.getVisibility() == View.GONE) {
				browserWebView.setVisibility(View.VISIBLE);
			}

			browserWebView.loadUrl(url);
			browser_address.setText(url);
            // The listener hears only URLs passed through here, not navigation from links inside
            // the page.
            if(urlChangedListener != null)
			    urlChangedListener.onUrlChanged(url);

		} catch (Throwable e) {
			handle_process_error(e);
		}

	}

	/**
	 * Reads the current name and url from the table by id, not from the Favorite object. Save
	 * writes both fields back and reloads the start page through showBrowserFavorites.
	 */
	public void ShowEditDialog(final Favorite fav) {

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("Edit favorite");

		ScrollView hsv = new ScrollView(context);

		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setPadding(20, 20, 20, 20);

		hsv.addView(linLayout);

		row = db.query("SELECT name, url FROM favorites WHERE id=" + fav.id, true);
		row.moveToFirst();

		String fav_name = row.getString(0);
		String fav_url = row.getString(1);
		row.close();

		ArrayList<String> lblString = new ArrayList<String>();
		lblString.add("Name");
		lblString.add("Url");

		ArrayList<String> valueString = new ArrayList<String>();
		valueString.add(fav_name);
		valueString.add(fav_url);

		EditText dlg_name = null;
		EditText dlg_url = null;

		// Builds a label and an input for each caption and keeps references to the two inputs by
		// caption text, for use by the Save handler.
		for (int i = 0; i < lblString.size(); i++) {

			String caption = lblString.get(i);
			TextView textview = new TextView(context);
			textview.setHint(caption);
			linLayout.addView(textview);

			EditText edittext = new EditText(context);
			edittext.setHint(caption);
			edittext.setText(valueString.get(i));
			linLayout.addView(edittext);

			if (caption.equals("Name"))
				dlg_name = edittext;
			if (caption.equals("Url"))
				dlg_url = edittext;

		}

		alert.setView(hsv);
		final EditText dlg_name_fin = dlg_name;
		final EditText dlg_url_fin = dlg_url;

		alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				ContentValues values = new ContentValues();
				values.put("name", dlg_name_fin.getText().toString());
				values.put("url", dlg_url_fin.getText().toString());

				db.update("favorites", fav.id, values);

				showBrowserFavorites();
				dialog.cancel();

			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.create().show();
	}

	/**
	 * Replaces "$1", "$2" and so on in the resource string with the arguments in order. For
	 * example, "Saved $1 of $2" with "3" and "5" gives "Saved 3 of 5".
	 */
	protected String t(int resource, String... args) {
		String str = this.getResources().getString(resource);
		if (args.length > 0) {
			D.w("str=" + str);
			for (int i = 0; i < args.length; i++) {
				D.w("replacements[" + i + "]=" + args[i]);

				String patern = "$" + (i + 1);
				D.w("patern=" + patern);
				str = str.replace(patern, args[i]);
			}
			D.w("str=" + str);
		}

		return str;
	}

	/**
	 * Requires context to be an Activity.
	 */
	private void registerForContextMenu(View v) {
		Activity act = ((Activity) context);
		act.registerForContextMenu(v);
	}

	private void hideKeyboard() {
		D.i("");
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(browser_address.getWindowToken(), 0);
	}

	private void msg(int resource) {
		msg(this.getResources().getString(resource));
	}

	/**
	 * The text is logged first; any failure to show the toast is ignored.
	 */
	private void msg(String text) {
		D.e("(" + text + ")");
		try {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		} catch (Throwable e) {
		}
	}

	protected void handle_process_error(Throwable t) {
		msg("Error: " + t.getMessage());
		t.printStackTrace();
	}

    @SuppressWarnings("UnusedDeclaration")
    public String getText() {
        return browser_address.getText().toString();
    }

    public void clear() {
        clearBrowser();
    }

    public void recycle() {
        browserWebView.clearCache(true);
    }

	public void setText(String url) {
		
		if (!browser_initialised) {
			this.init_browser();
		}
		if (url != null && !url.equals("") && !url.equals("http://")) {
			this.gotoUrl(url);
		} else {
			this.showBrowserFavorites();
		}
	}

    /**
     * Reports whether the WebView is visible, not whether a page has finished loading.
     */
    public boolean isPageLoaded() {
        return this.browserWebView.getVisibility() == VISIBLE;
    }

	public boolean canGoBack() {
		return browserWebView.canGoBack();
	}

	public void goBack() {
		browserWebView.goBack();
	}

	public boolean canGoForward() {
		return browserWebView.canGoForward();
	}

	public void goForward() {
		browserWebView.goForward();
	}

	public void zoomIn() {
		browserWebView.zoomIn();
	}

	public void zoomOut() {
		browserWebView.zoomOut();
	}

	public void setEvents(Events lis) {
		event = lis;
	}

	/**
	 * Callbacks for load progress; exceptions thrown from onStartProgress and onEndProgress are
	 * ignored by the caller.
	 */
	public interface Events {

		public void onProgress(int progress);

		public void onStartProgress(String title, int max);

		public void onEndProgress();
	}



    public void setOnUrlChangedListener(OnUrlChangedListener urlChangedListener) {
        this.urlChangedListener = urlChangedListener;
    }
    public interface OnUrlChangedListener {
        void onUrlChanged(String url);
    }

	/**
	 * A saved favorite whose id is the table row id. name and the selected flag read by the
	 * adapter come from Item.
	 */
	class Favorite extends Item {

		int id;
		String url;

		public Favorite(int id, String name, String url) {
			this.id = id;
			this.name = name;
			this.url = url;
		}

        @Override
        public String toString() {
            return this.name;
        }
    }


}
