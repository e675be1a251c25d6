/*
 * Runs the main editor screen, where each tab holds one document and the shared application
 * toolchain supplies the current tool. onCreate registers this activity as the active editor,
 * restores the tab and layer id counters from settings, sets thumbnail poses, starts ThumbsManager
 * and then turns the launch intent into tabs and start-up tools. onPause saves the counters back.
 * onDestroy releases shared textures, pools and thumbnails, but only if this instance is still the
 * active editor. Back presses, context menus and drawer items go first to the current tool. A
 * right-edge layers drawer is shown or hidden depending on whether the tool is modal, on a stored
 * user choice and on the layer count; static listeners reach the editor through
 * TEApplication.getEditor().
 */
package com.solvelin.TextureEditor.activities.editor;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.TEDrawerFragment;
import com.solvelin.TextureEditor.activities.TEPreferenceActivity;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.app.TEApplicationState;
import com.solvelin.TextureEditor.activities.app.TEApplicationTab;
import com.solvelin.TextureEditor.database.SQLoh;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.Painter;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.documents.layers.abstracts.TextureLayer;
import com.solvelin.TextureEditor.helpers.EditorHelper;
import com.solvelin.TextureEditor.helpers.StorageHelper;
import com.solvelin.TextureEditor.helpers.WidgetHelper;
import com.solvelin.TextureEditor.tools.CameraTool;
import com.solvelin.TextureEditor.tools.DrawTool;
import com.solvelin.TextureEditor.tools.FramesTool;
import com.solvelin.TextureEditor.tools.GalleryTool;
import com.solvelin.TextureEditor.tools.SearchTool;
import com.solvelin.TextureEditor.tools.StickersTool;
import com.solvelin.TextureEditor.tools.TextTool;
import com.solvelin.TextureEditor.tools.Toolchain;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.drawables.Handle;
import com.solvelin.TextureEditor.tools.shortcuts.FilterShortcut;
import com.solvelin.TextureEditor.utils.FontInfo;
import com.solvelin.TextureEditor.utils.ImageShare;
import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.TextureEditor.utils.ThumbsManager;
import com.solvelin.TextureEditor.widgets.LayersDrawerLayout;
import com.solvelin.TextureEditor.widgets.LayersView;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.tabbed.TabbedBaseActivity;
import com.solvelin.appsupport.activity.tabbed.TabbedBaseActivityState;
import com.solvelin.appsupport.adapter.worker.WorkerThread;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.CompletionListener;
import com.solvelin.appsupport.runnables.Runnable3;
import com.solvelin.system.ScaleMode;
import com.solvelin.tengine.renderer.TRenderer;
import com.solvelin.tengine.textures.TStoreTexturePool;
import com.solvelin.tengine.textures.TTexture;
import com.zalvotec.appchooser.AppsService;
import com.zalvotec.debug.D;
import com.zalvotec.helpers.Str;
import com.zalvotec.utils.MemoryTrimmer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public abstract class TEEditorActivity
	extends TabbedBaseActivity<TEApplication, TEDrawerFragment<?>, TEApplicationTab, TabbedBaseActivityState>
	implements MemoryTrimmer.MemoryTrimmable {

	/**
	 * Intent actions read by this activity: _processIntent handles ACTION_NEW and ACTION_OPEN, and
	 * onCreate checks ACTION_RELOAD to drop extra tools.
	 */
	public static final String ACTION_NEW = "com.zalvotec.PhotoEditor.action.NEW";
	public static final String ACTION_OPEN = "com.zalvotec.PhotoEditor.action.OPEN";
	public static final String ACTION_RELOAD = "com.zalvotec.PhotoEditor.action.RELOAD";
	public static final String ACTION_RECOVER = "com.zalvotec.PhotoEditor.action.RECOVER";
	/**
	 * Extras read only for ACTION_NEW without data; width and height default to the display's
	 * pixel size and the background to WidgetHelper.DEFAULT_NEW_BACKGROUND_COLOR.
	 */
	public static final String EXTRA_WIDTH = "WIDTH";
	public static final String EXTRA_HEIGHT = "HEIGHT";
	public static final String EXTRA_BACKGROUND_COLOR = "BACKGROUND_COLOR";
	public static final String EXTRA_TOOL = "TOOL";

	/**
	 * Settings keys that hold the next tab and layer ids. onCreate reads them with a default of 1
	 * and onPause writes them, so ids continue across launches instead of restarting at 1.
	 */
	public static final String SETT_NEXT_TAB_ID_KEY = "editor_next_tab_id";
	public static final String SETT_NEXT_LAYER_ID_KEY = "editor_next_layer_id";
	/**
	 * The layers drawer lives on the right edge; the same value is used for its shadow, lock mode,
	 * open, close and visibility checks.
	 */
	private static final int LAYERS_VIEW_EDGE = Gravity.RIGHT;

	static public final boolean DEBUG_VRAM = false;

	public static final String INTENT_GET_BITMAP = "imageeditor.intent.action.GET_BITMAP";

	public static final String INTENT_GET_FRAME = "imageeditor.intent.action.GET_FRAME";

	/**
	 * A weak reference, so a copied layer can still be collected once nothing else holds it.
	 */
	@Nullable
	public transient WeakReference<Layer> copyLayerRef;

	@Nullable
	private SQLoh db;

	private LayersDrawerLayout layersDrawerLayout;

	@Nullable
	private LayersView layersView;

	/**
	 * Created lazily on first call; later calls on this activity reuse the same instance.
	 */
	public @NonNull AppsService getAppsService() {
		if (appsService==null)
			appsService = new AppsService(this);
		return appsService;
	}

	@Nullable
	private AppsService appsService;

	/**
	 * The worker thread is created and started on first request; onDestroy shuts it down only if
	 * it was ever created.
	 */
	public @NonNull WorkerThread getWorker(){
		if (worker==null){ // TODO - think about creating WorkerTread in application
			worker = new WorkerThread("TEEditorActivity.worker");
			worker.start();
		}
		return worker;
	}

	@Nullable
	private WorkerThread worker;

	/**
	 * Builds a compact one-line summary of every tab for debug reports. Each layer class name is
	 * cut down to its capital letters, and texture layers add their texture size. For example, one
	 * 1080x1920 canvas holding a TextureLayer subclass named ImageLayer with a 512x512 texture
	 * gives "[1080x1920:IL512x512]", and tabs are joined by ", ".
	 */
	public @NonNull String getDocumentsDebug(){
		StringBuilder sb = new StringBuilder();
		ArrayList<TEApplicationTab> tabs = getTabs();
		for(int t = 0; t < tabs.size(); t++){
			if (t > 0)
				sb.append(", ");
			sb.append('[');
			Document doc = tabs.get(t).getDocument();
			sb.append(doc.getCanvasWidth() + "x" + doc.getCanvasHeight() + ':');
			List<Layer> layers = doc.getLayers();
			for(int l = 0; l < layers.size(); l++){
				if (l > 0)
					sb.append('+');
				Layer layer = layers.get(l);
				sb.append(layer.getClass().getSimpleName().replaceAll("[^A-Z]", ""));
				if (layer instanceof TextureLayer){
					TTexture tex = ((TextureLayer) layer).getTexture();
					sb.append(tex.getWidth() + "x" + tex.getHeight());
				}
			}
			sb.append(']');
		}
		return sb.toString();
	}
	
	/**
	 * Filter shortcut thumbnails are 1.25 times wider than the shortcut row is tall; a row height
	 * of 80 px gives thumbnails 100 px wide.
	 */
	final double SHORTCUT_THUMB_WIDTH_RATIO = 1.25;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate so that calls made during base-class creation can
		// already reach this activity through TEApplication.
		TEApplication.activeEditor = new WeakReference<>(this);

		super.onCreate(savedInstanceState);

		Thread.currentThread().setName("TEEditorActivityThread");
		MemoryTrimmer.addTrimmable(this);
		db = new SQLoh(this);
		// Restores the id counters saved by onPause; on the first launch both start at 1.
		TEApplicationTab.nextId.set(getSettings().getInt(SETT_NEXT_TAB_ID_KEY, 1));
		Layer.nextId.set(getSettings().getInt(SETT_NEXT_LAYER_ID_KEY, 1));
		Handle.setup();

		TEA.logCrashEvents(this);

		// Releases the EGL objects held by each tab's document; when no tabs exist yet, this does
		// nothing.
		_clearAllEGLObjects();

		// setup view pose
		LayersView.pose = new ThumbsManager.Pose(getResources().getDimensionPixelSize(R.dimen.layer_thumb_size), ScaleMode.FIT);
		// The layer thumbnails fit inside a square of layer_thumb_size, while the filter shortcuts
		// fill a box whose width comes from SHORTCUT_THUMB_WIDTH_RATIO. Both poses are set before
		// ThumbsManager.start().
		int thumb_height = getResources().getDimensionPixelSize(R.dimen.shortcuts_bar_row_height);
		int thumb_width = (int) (SHORTCUT_THUMB_WIDTH_RATIO * thumb_height);
		FilterShortcut.pose = new ThumbsManager.Pose(thumb_width, thumb_height, ScaleMode.FILL);
		ThumbsManager.start();

		// process startup action
		Intent intent = getIntent();

		// The intent is processed only on a fresh start, so a recreated activity does not open the
		// same image or tool a second time.
		if (!state.recreated)
			_processIntent(intent);

		// A reload intent removes every extra tool before the toolchain is told that the interface
		// is available.
		if (intent!=null && ACTION_RELOAD.equals(intent.getAction())) {
			getToolchain().removeAllExtra(true);
		}
		getToolchain().notifyInterfaceAvailable();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Thumbnail work resumes here; onStop pauses it.
		ThumbsManager.setPaused(false);
	}

	@Override
	protected void onResume() {
		// The "editor_crash_alert" flag is set while the editor is in the foreground. It is
		// removed by onPause, reload and uncaught-crash handling, so it stays in settings only
		// while the activity is resumed or after the process ended without pausing.
		getSettings().edit().putBoolean("editor_crash_alert", true).apply();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Saves the id counters so the next onCreate continues from them, and clears the
		// foreground crash flag set in onResume.
		getSettings()
			.edit()
			.putInt(SETT_NEXT_TAB_ID_KEY, TEApplicationTab.nextId.get())
			.putInt(SETT_NEXT_LAYER_ID_KEY, Layer.nextId.get())
			.remove("editor_crash_alert")
			.apply();
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Thumbnails are paused only when this instance is still the active editor, so stopping an
		// older instance cannot pause a newer one.
		if (TEApplication.getEditorIfAny() == this)
			ThumbsManager.setPaused(true);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (worker!=null)
			worker.shutdown();

		// Global teardown happens only for the active editor: EGL objects, the editor
		// registration, ThumbsManager, the texture registry (cleared under its own lock) and every
		// Painter pool. An older instance destroyed after a newer one registered leaves this
		// shared state alone.
		if (TEApplication.getEditorIfAny() == this) {
			_clearAllEGLObjects();
			TEApplication.activeEditor = null;
			ThumbsManager.stop();

			synchronized(TTexture.allTexturesRefs) {
				TTexture.allTexturesRefs.clear();
			}
			for (TStoreTexturePool pool : Painter.pools)
				pool.clear();
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back presses are handled in a fixed order. The current tool may consume the press first.
		// Otherwise a zoomed view is reset to FIT with a toast. Otherwise the selected tab is
		// closed. Only when no tab exists or the activity is finishing does the default behaviour
		// run.
		if (!isFinishing()) {
			if (getCurrentTool().onBackPressed())
				return;

			TEApplicationTab tab = getSelectedTab();
			if (tab != null) {
				TRenderer doc = tab.getDocument();
				if (!doc.hasViewMode(ScaleMode.FIT)) {
					doc.setViewUsync(ScaleMode.FIT);
					doc.requestRender();
					toastNow(R.string.t_zoom_reset_toast);
					return;
				}
			}
			if (tab != null) {
				tab.close();
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		TTexture.onVRAMInfoChanged = new Runnable() {
			@Override
			public void run() {
			}
		};
		TTexture.onVRAMInfoChanged.run();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		// Context menu creation is forwarded to the current tool and run through runHandled.
		TEApplication.getEditor().runHandled(new Runnable() {
				@Override public void run() {
					getCurrentTool().onCreateContextMenu(menu, v, menuInfo);
				}
			});
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Selection is forwarded to the current tool, and true is always returned, so every item
		// counts as consumed.
		TEApplication.getEditor().runHandled(new Runnable() {
				@Override public void run() {
					getCurrentTool().onContextItemSelected(item);
				}
			});
		return true;
	}

	/**
	 * Drawer selected
	 */
	@Override
	public void onDrawerItemSelected(final int itemId) {
		super.onDrawerItemSelected(itemId);

		// The selected tab is captured before the action runs. With a tab open, the action goes
		// through interactHandled; with none, it runs directly, except for the wallpaper item.
		final TEApplicationTab tab = getSelectedTab();
		Runnable action = new Runnable() {
			@Override
			public void run() {
				if (itemId == R.id.action_drawer_new) {
					// The dialog's three values are passed to addTab in the same order as
					// _processIntent uses: width, height, then background colour.
					WidgetHelper.showNewImageDialog(TEEditorActivity.this, new Runnable3<Integer, Integer, Integer>() {
						@Override
						public void run(Integer value1, Integer value2, Integer value3) {
							EditorHelper.addTab(value1, value2, value3);
						}
					});
				} else if (itemId == R.id.action_drawer_just_draw) {
					// Reuses the ACTION_NEW path with the tool extra "Draw", which gives a
					// display-sized blank canvas with a DrawTool started on it.
					Intent intent = new Intent();
					intent.setAction(TEEditorActivity.ACTION_NEW);
					intent.putExtra(TEEditorActivity.EXTRA_TOOL, "Draw");
					_processIntent(intent);
				} else if (itemId == R.id.action_drawer_open) {
					getToolchain().startExtra(new GalleryTool(true));
				} else if (itemId == R.id.action_drawer_browser) {
					getToolchain().startExtra(new SearchTool(true));
				} else if (itemId == R.id.action_drawer_wallpaper) {
					EditorHelper.setDeviceWallpaperAsync(TEEditorActivity.this, tab);
				} else if (itemId == R.id.action_drawer_camera) {
					getToolchain().startExtra(new CameraTool(true));
				}
			}
		};
		// Only the wallpaper needs an open document
		if (tab != null)
			tab.interactHandled(action);
		else if (itemId != R.id.action_drawer_wallpaper)
			action.run();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Forwards the system trim level to MemoryTrimmer, which reaches this activity through
		// trimMemory because onCreate registered it.
		MemoryTrimmer.trim(level);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// A low-memory callback is treated as the strongest trim level, TRIM_MEMORY_COMPLETE.
		MemoryTrimmer.trim(android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_editor;
	}

	@Override
	public void selectTab(@Nullable TEApplicationTab tab) {
		// Extra tools are removed when switching to another tab or deselecting every tab;
		// selecting the current tab again keeps them.
		if (tab == null || tab != getSelectedTab())
			getToolchain().removeAllExtra(false);
		super.selectTab(tab);
		if (tab != null) {
			final Document doc = tab.getDocument();
			// The layer list and the tool's selected layer are updated only once the document
			// reports it is ready.
			doc.runOnceReadyUsync(new Runnable() {
				@Override public void run() {
					if (layersView != null)
						layersView.onLayersListChanged(doc.getLayers(), doc);
					getCurrentTool().onSelectedLayerChanged(doc.getSelectedLayer());
				}
			});
		} else {
			// With no tab selected, the layers view is emptied instead of showing stale layers.
			if (layersView != null)
				layersView.onLayersListEmpty();
		}

		ThumbsManager.notifyChanges();
	}

	@Override
	public boolean removeTab(@NonNull TEApplicationTab tab) {
		// Removing the last tab finishes the activity, so the editor never stays open without a
		// document.
		boolean removed = super.removeTab(tab);
		if (getTabs().size()==0)
			finish();
		return removed;
	}
	
	/**
	 * Static, so the list is built once and then shared by later editor instances in the same
	 * process.
	 */
	@Nullable
	protected static List<FontInfo> fontInfoList;
	
	public List<FontInfo> getFontInfosList() {
		// Built on first use. The three system families come first, then one entry per file in the
		// assets "fonts" folder, named by the text before its first dot, so "Roboto-Bold.ttf"
		// becomes "Roboto-Bold". Any failure while listing or parsing ends the loop, and the fonts
		// added so far are kept.
		if (fontInfoList == null) {
			AssetManager assetMgr = getAssets();
			fontInfoList = new ArrayList<>();
			fontInfoList.add(new FontInfo(assetMgr, "sans", Typeface.SANS_SERIF, true));
			fontInfoList.add(new FontInfo(assetMgr, "serif", Typeface.SERIF, true));
			fontInfoList.add(new FontInfo(assetMgr, "monospace", Typeface.MONOSPACE, true));
			
			String[] files;
			try {
				files = assetMgr.list("fonts");
				for (String file : files) {
					String name = file.substring(0, file.indexOf("."));
					fontInfoList.add(new FontInfo(assetMgr, name, file));
				}
			} catch (Throwable ignored) {}
		}
		return fontInfoList;
	}
	
	/**
	 * A linear search by exact name that returns the first match, or null when no entry matches.
	 */
	public @Nullable FontInfo getFontInfo(@Nullable String name) {
		for (FontInfo fi : getFontInfosList())
			if (fi.getName().equals(name))
				return fi;
		return null;
	}
	

	/**
	 * Opens a chooser for any file type. On KitKat and later, EXTRA_MIME_TYPES narrows the offer
	 * to font-like types. The chosen file is imported only if a tab is open and the current tool
	 * is a TextTool; otherwise the user sees an info dialog.
	 */
	public void startFontBrowseIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String[] extraMimeTypes = new String[]{"font/ttf", "font/opentype", "application/font-woff", "application/font-woff2", "application/font-sfnt", "application/x-font-type1", "application/x-font-ttf", "application/x-font-opentype", "application/x-truetype-font", "application/vnd.ms-fontobject", "image/svg+xml"};
			intent.putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes);
		}
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(
				Intent.createChooser(intent, "Select a font file"),
				new RequestCallback() {
					@Override
					public void onSuccess(@NonNull BaseActivity ba, @Nullable Intent data) {
						Tool t = getCurrentTool();
						if (getSelectedTab() != null && t instanceof TextTool) {
							_addFontFromFile(AH.getPath(TEEditorActivity.this, data.getData()));
						} else {
							dialogInfo("Import Error", "There is no opened image with text tool to import the font into.\n\nThis can happen if you have run out of memory.");
							TEA.sendDebugEvent("BEFragment._processActivityResult() text-tool font import with null current-tab", "currentTool=" + t);
						}
					}
				}
			);
		} catch (ActivityNotFoundException ex) {
			toast("Please install a File Manager.");
		}
	}

	/**
	 * Only the last extension is removed for the font name, so "My.Font.ttf" becomes "My.Font".
	 * The font is added only if a typeface actually loads, and then an active TextTool is told to
	 * refresh its list.
	 */
	protected void _addFontFromFile(String path) {
		String fileName = new File(path).getName();
		String fontName = fileName.replaceFirst("[.][^.]+$", "");
		FontInfo fi = new FontInfo(getAssets(), fontName, path);
		if (fi.tryGetTypeface() != null) {
			getFontInfosList().add(fi);
			// TODO - notify tool chain
			if (getCurrentTool() instanceof TextTool)
				((TextTool) getCurrentTool()).notifyFontsListChanged();
		} else {
			dialogInfo("Invalid Font", "The following file did not contain a valid font:\n\n" + path);
			TEA.sendDebugEvent("Invalid custom font", "filepath=" + path);
		}
	}

	/**
	 * Never null
	 */
	public @NonNull SQLoh getDb() {
		// Throws if called before onCreate has created the database helper.
		if (db == null)
			throw new IllegalStateException("db should never be null");
		return db;
	}

	public @NonNull TEApplicationState getAppState() {
		return app.getState();
	}

	public @Nullable
	Document getSelectedDocument() {
		TEApplicationTab tab = getSelectedTab();
		return tab != null ? tab.getDocument() : null;
	}

	public @NonNull Toolchain getToolchain() {
		return getAppState().getToolchain();
	}

	public @NonNull Tool getCurrentTool() {
		return getToolchain().getCurrentTool();
	}

	@SuppressLint("WrongViewCast")
	public FrameLayout getTabsHolder() {
		return findViewById(R.id.tabsHolder);
	}

	public LinearLayout getContainer() {
		return findViewById(R.id.container);
	}

	public FrameLayout getBottomContainer(){
		return findViewById(R.id.bottom_container);
	}

	public void setUserManualLayersShow(boolean show){
		getAppState().setUserManualLayersShow(show);
		updateLayersBarVisibility();
	}

	/**
	 * Shows or hides the layers bar: modal tools always hide it, otherwise the user's choice applies,
	 * otherwise it is shown when the document has 2 or more layers.
	 */
	@AnyThread
	public void updateLayersBarVisibility(){
		// Posts to the UI thread, so the layer listeners and other threads may call this method
		// directly.
		runOnUiThreadHandled(new Runnable() {
				@UiThread
				@Override
				public void run() {
					Tool tool = getCurrentTool();
					if (layersView != null) {
						// modal tools always hide the layers bar
						if (tool.isModal()) {
							_setLayersBarVisibility(false);
						} else { // non modal tool
							// A null user choice means no override was ever stored. In that case,
							// for example, a one-layer document hides the bar and a two-layer
							// document shows it.
							if (getAppState().getUserManualLayersShow() != null) // user override
								_setLayersBarVisibility(getAppState().getUserManualLayersShow());
							else { // default
								Document doc = getSelectedDocument();
								_setLayersBarVisibility(doc != null && doc.getLayers().size() >= 2);
							}
						}
						if (layersDrawerLayout != null) {
							// Modal tools also lock the drawer closed, so it cannot be swiped open
							// while they are active.
							int lockMode = tool.isModal() ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED;
							layersDrawerLayout.setDrawerLockMode(lockMode, LAYERS_VIEW_EDGE);
						}

					} else {
						TEA.sendDebugEvent("TEEditorActivity.updateLayersBarVisibility() layersView is null", "trace=" + D.getTrace());
					}
				}
			}
		);
	}

	@Nullable
	public LayersView getLayersView(){
		return layersView;
	}

	@UiThread
	protected void _processIntent(@Nullable Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_NEW.equals(action)) {
			DisplayMetrics dm = AH.getDefaultDisplayMetrics(this);
			// Without explicit extras, the blank canvas takes the display's pixel size; a
			// 1080x2340 screen gives a 1080x2340 canvas.
			int width = intent.getIntExtra(EXTRA_WIDTH, dm.widthPixels);
			int height = intent.getIntExtra(EXTRA_HEIGHT, dm.heightPixels);
			int bgColor = intent.getIntExtra(EXTRA_BACKGROUND_COLOR, WidgetHelper.DEFAULT_NEW_BACKGROUND_COLOR);
			if (intent.getData() != null) {
				ImageShare imageShare = new ImageShare(this, intent);
				TEApplicationTab tab = EditorHelper.addTab(imageShare);
				// Marks the tab when the sharing app flags its image as a temporary file.
				if (intent.getBooleanExtra("isTempFile", false))
					tab.isOpenedFromTempFile = true;
			} else {
				TEApplicationTab tab = EditorHelper.addTab(width, height, bgColor);
				String toolName = intent.getStringExtra(EXTRA_TOOL);
				// The custom start action "just_draw" forces the Draw tool even when EXTRA_TOOL is
				// absent.
				if ("just_draw".equals(intent.getStringExtra("START_ACTION_CUSTOM")))
					toolName = "Draw";
				if (toolName != null) {
					// An unknown tool name is ignored and leaves a plain blank tab. "StickerColl"
					// opens the sticker collections without starting a tool.
					switch (toolName) {
						case "Draw":
							DrawTool dt = new DrawTool();
							// TODO get color and width from settings
							dt.setColor(0xff212121);
							dt.setWidth(TEApplication.getEditor().px(3));
							getToolchain().startExtra(dt);
							// Drawing starts with the view in FILL mode rather than the default
							// fit.
							tab.getDocument().setViewUsync(ScaleMode.FILL);
							break;
						case "Stickers":
							getToolchain().startExtra(new StickersTool());
							break;
						case "Frames":
							getToolchain().startExtra(new FramesTool());
							break;
						case "StickerColl":
							StickersTool.openCollections();
							break;
					}
				}
			}
		} else if (ACTION_OPEN.equals(action)) {
			EditorHelper.addTab(new ImageShare(TEApplication.getEditor(), intent));
		} else if ("android.intent.action.SEND_MULTIPLE".equals(action)) {
			// Adds one tab per shared URI; the "no path" dialog appears only when the list exists
			// but is empty.
			List<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (imageUris != null) {
				boolean anyAdded = false;
				for (Uri imageUri : imageUris) {
					EditorHelper.addTab(new ImageShare(this, imageUri));
					anyAdded = true;
				}
				if (!anyAdded)
					dialogInfo(R.string.t_image_open_no_path_title, R.string.t_image_open_no_path_message);
			}
		} else if ("android.intent.action.MAIN".equals(action)) {
			// app was started from Launcher - ignore and leave as-is
		} else {
			// get permissions
			StorageHelper.runWithReadWriteExternalPermissions(new CompletionListener() {
				// The permission callback switches back to the UI thread before tabs are added,
				// because _processIntent and addTab run on the UI thread.
				public void onComplete(boolean success) {
					AH.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if ("android.intent.action.SEND_MULTIPLE".equals(action)) {
								List<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
								if (imageUris != null) {
									boolean anyAdded = false;
									for (Uri imageUri : imageUris) {
										// In this branch, a URI whose resolved path is empty is
										// skipped rather than opened.
										if (!Str.isEmpty(AH.getPath(TEEditorActivity.this, imageUri))) {
											EditorHelper.addTab(new ImageShare(TEEditorActivity.this, imageUri));
											anyAdded = true;
										}
									}
									if (!anyAdded)
										dialogInfo(R.string.t_image_open_no_path_title, R.string.t_image_open_no_path_message);
								}
							} else if (Intent.ACTION_SEND.equals(action)) {
								// A single share reads its image from EXTRA_STREAM; when that is
								// missing, the user gets the "no path" dialog instead of a tab.
								Bundle extras = intent.getExtras();
								Uri imageUri = (Uri) extras.get(Intent.EXTRA_STREAM);
								if (imageUri != null) {
									EditorHelper.addTab(new ImageShare(TEEditorActivity.this, imageUri));
								} else
									dialogInfo(R.string.t_image_open_no_path_title, R.string.t_image_open_no_path_message);
							} else if (intent.getData() != null) {
								EditorHelper.addTab(new ImageShare(TEEditorActivity.this, intent.getData()));
							}
						}
					});
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent for a running editor goes through the same handling as the launch intent.
		this._processIntent(intent);
	}

	@Override
	public Class<?> getPreferenceClass() {
		return TEPreferenceActivity.class;
	}

	@Override
	public void handleException(@NonNull Throwable e, boolean uncaught) {
		String crashExtraInfo;

		try {
			// Builds the crash context string. For example, an uncaught error in DrawTool while
			// finishing but not known to be destroyed gives "tool=DrawTool, UNCAUGHT+F-". If
			// building the string itself fails, it becomes "##" plus that error's message.
			crashExtraInfo = "tool=" + getCurrentTool().getClass().getSimpleName();

			if (uncaught) {
				crashExtraInfo += ", UNCAUGHT" +
					(isFinishing() ? "+F" : "-") +
					(AH.isKnownDestroyed(this) ? "+D" : "-");
				// An uncaught crash clears the foreground crash flag set in onResume.
				getSettings().edit().remove("editor_crash_alert").apply();
			}
		} catch (Throwable e2) {
			crashExtraInfo = "##" + e2.getMessage();
		}

		TEApplication.handleException(this, e, crashExtraInfo, uncaught);
	}

	/**
	 * Static listener that reaches the editor through TEApplication.getEditor(); on a selection
	 * change it updates the layers view, the current tool and the thumbnails.
	 */
	public static class OnEditorSelectedLayerChangedListener implements Document.OnSelectedLayerChangedListener {
		@Override
		public void onSelectedLayerChanged(@Nullable Layer layer) {
			TEEditorActivity editor = TEApplication.getEditor();

			editor.layersView.onSelectedLayerChanged(layer);
			editor.getCurrentTool().onSelectedLayerChanged(layer);

			// update layers view selected thumbnail
			ThumbsManager.notifyChanges();
		}
	}

	/**
	 * On any change to the layer list, visibility is recomputed first, because the layer count may
	 * have crossed the two-layer threshold.
	 */
	public static class OnEditorLayersChangedListener implements Document.OnLayersChangedListener {
		@Override
		public void onLayersChanged(@NonNull List<Layer> layers, @NonNull Document doc) {
			TEEditorActivity editor = TEApplication.getEditor();
			editor.updateLayersBarVisibility();
			LayersView view = editor.getLayersView();
			if (view != null)
				view.onLayersListChanged(layers, doc);

			// update layers view thumbnails
			ThumbsManager.notifyChanges();
		}
	}

	@Override
	protected void initContentLayout(){
		super.initContentLayout();

		layersDrawerLayout = findViewById(R.id.layers_drawer_layout);
		layersDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		layersDrawerLayout.setDrawerShadow(R.drawable.layers_shadow, LAYERS_VIEW_EDGE);
		// Only a drag by the user records a show or hide choice. Programmatic openDrawer and
		// closeDrawer calls from _setLayersBarVisibility never set isUserDragging, so they do not
		// store an override.
		layersDrawerLayout.setDrawerListener(new LayersDrawerLayout.DrawerListener() {

			boolean isUserDragging = false;

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				if (isUserDragging)
					setUserManualLayersShow(true);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				if (isUserDragging)
					setUserManualLayersShow(false);
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				// Dragging sets the flag and the next idle state clears it, so an open or close
				// event that ends a drag is attributed to the user.
				if (newState == DrawerLayout.STATE_DRAGGING)
					isUserDragging = true;
				else if (newState == DrawerLayout.STATE_IDLE)
					isUserDragging = false;
			}
		});

		// Created after the drawer is configured; until this runs, layersView is null and
		// updateLayersBarVisibility only reports a debug event.
		layersView = WidgetHelper.createLayersView(this);
	}

	@Override
	protected void initState(@Nullable Bundle savedInstanceState, @Nullable Intent savedInstanceIntent){
		super.initState(savedInstanceState, savedInstanceIntent);
	}

	@Override
	public void reload(){
		// Clears the crash flag and releases EGL objects before the base class reloads the
		// activity.
		getSettings().edit().remove("editor_crash_alert").apply();
		_clearAllEGLObjects();
		super.reload();
	}

	@Override
	public boolean trimMemory(int level){
		if (!isFinishing()) {
			try {
				// Each tab trims its own memory, then the thumbnails. Errors are reported rather
				// than thrown, and the method always returns true.
				for(TEApplicationTab tab: getTabs()){
					tab.trimMemory(level);
				}
				ThumbsManager.trimMemory(level);
			} catch(Throwable e){
				TEA.sendDebugEvent("TEEditorActivity.trimMemory() error", "level="+level+", aa="+TEApplication.getActiveActivityIfAny()+", e="+ D.getExceptionInfo(e));
			}
		}
		return true;
	}

	@UiThread
	private void _setLayersBarVisibility(boolean visible) {
		// The view is made visible before the drawer state changes, so the drawer can animate it
		// into place.
		layersView.setVisibility(View.VISIBLE);

		if (visible != layersDrawerLayout.isDrawerVisible(LAYERS_VIEW_EDGE)) {
			if (visible)
				layersDrawerLayout.openDrawer(LAYERS_VIEW_EDGE);
			else
				layersDrawerLayout.closeDrawer(LAYERS_VIEW_EDGE);
		}

		int layersWidth = findViewById(R.id.layers_drawer).getWidth();
		// When the bar is shown, the tab area gets right padding equal to the drawer's width so
		// the drawer does not cover content; a 300 px drawer gives 300 px of padding, and hiding
		// it resets the padding to 0.
		findViewById(R.id.tabsHolder).setPadding(0, 0, visible ? layersWidth : 0, 0);

		// update the menu item's checked state
		if (menu != null) {
			// Keeps the options menu's "show layers" check mark in line with the actual state of
			// the bar.
			MenuItem item = menu.findItem(R.id.actionShowLayers);
			if (item != null)
				item.setChecked(visible);
		}
	}

	// TODO - move to inside Document, add convenience method to activity
	private void _clearAllEGLObjects() {
		// Each tab's document releases its own EGL objects; this is called from onCreate,
		// onDestroy and reload.
		for (TEApplicationTab tab : getTabs())
			tab.getDocument().clearEGLObjects();
	}



	/**
	 * Subclasses decide whether this editor runs in advanced mode.
	 */
	public abstract boolean isAdvanced();

	@Override
	public boolean canShowSingleTabTitleInActionbar() {
		// The tab title is never shown in the action bar, even when only one tab is open.
		return false;
	}

	/**
	 * No tab menus in the editor
	 */
	@Override
	protected void updateTabMenu() {
	}

	/**
	 * Subclasses supply the class used for search.
	 */
	public abstract Class<?> getSearchClass();
}
