package com.solvelin.appsupport.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.adapter.item.ThemeInfo;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.DH;
import com.solvelin.appsupport.runnables.Function1;
import com.solvelin.appsupport.subclasses.StaticRequestCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Modifier;

/**
 * Activity with the application (app), a per-instance state kept across recreation (state), a Toolbar
 * at the top (menuToolbar, whose menu is menu) and, when DRAWER is a concrete class, that fragment as
 * a drawer at the start edge, opened by the toolbar's home button. The subclass layout (getLayoutId())
 * goes below the toolbar.
 */
public abstract class BaseActivity<APP extends BaseApplication<?>, DRAWER extends BaseDrawerFragment<?>, STATE extends BaseActivityState>
	extends AppCompatActivity {

	private static final String KEY_STATE = "BaseActivity.state";

	/** Uncaught exceptions are reported to the activity created last */
	private static WeakReference<BaseActivity<?, ?, ?>> lastCreated;
	@Nullable
	private static Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

	public APP app;
	public STATE state;
	/** The menu of menuToolbar */
	public Menu menu;
	public Toolbar menuToolbar;

	private FrameLayout toolbarHolder;
	private DrawerLayout drawerLayout;
	@Nullable
	private Toast lastToast;
	/** Callbacks that can't be serialized live only as long as this instance */
	private final SparseArray<RequestCallback> requestCallbacks = new SparseArray<>();
	private final SparseArray<OnPermissionsGrantedListener> permissionListeners = new SparseArray<>();

	public enum Permission {
		READ_WRITE_EXTERNAL_STORAGE;

		/** The runtime permissions this stands for on the running API level */
		@NonNull
		String[] getPermissions() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) // writing to shared storage is no longer a permission
				return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
			return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		}
	}

	public interface OnPermissionsGrantedListener {
		void onPermissionsGranted(boolean granted, int[] results);
	}

	/**
	 * Result callback of startActivityForResult(Intent, RequestCallback). Unlike StaticRequestCallback it
	 * is not serialized, so it is lost when the activity is recreated meanwhile.
	 */
	public static abstract class RequestCallback {
		/** Only RESULT_OK reaches onSuccess */
		public void onComplete(@NonNull BaseActivity activity, int resultCode, @Nullable Intent data) {
			if (resultCode == RESULT_OK)
				onSuccess(activity, data);
		}

		public void onSuccess(@NonNull BaseActivity activity, @Nullable Intent data) {
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		Function1<String, Context> themesInitialiser = getThemesInitialiser();
		if (themesInitialiser != null) {
			ThemeInfo theme = ThemeInfo.get(themesInitialiser.run(this));
			if (theme != null)
				setTheme(theme.styleRes);
		}
		super.onCreate(savedInstanceState);
		app = (APP) getApplication();
		lastCreated = new WeakReference<BaseActivity<?, ?, ?>>(this);
		_setUncaughtExceptionHandler();

		state = savedInstanceState != null ? (STATE) savedInstanceState.getSerializable(KEY_STATE) : null;
		if (state != null)
			state.recreated = true;
		else {
			Class<?> stateClass = BaseApplication._getTypeArgument(getClass(), BaseActivity.class, 2);
			try {
				state = (STATE) (stateClass != null ? stateClass : BaseActivityState.class).newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		setContentView(R.layout.appsupport_activity);
		toolbarHolder = findViewById(R.id.appsupport_toolbar_holder);
		drawerLayout = findViewById(R.id.appsupport_drawer_layout);
		menuToolbar = findViewById(R.id.appsupport_toolbar);
		menuToolbar.setTitle(getTitle());
		menu = menuToolbar.getMenu();
		menuToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return onOptionsItemSelected(item);
			}
		});
		getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(R.id.appsupport_content), true);

		initContentLayout();
		initState(savedInstanceState, getIntent());
		_initDrawer();
	}

	/** The layout put below the toolbar */
	protected abstract int getLayoutId();

	/** Called once the layout is set, to look up its views */
	protected void initContentLayout() {
	}

	/** Called after initContentLayout, to set up the views from the state */
	protected void initState(@Nullable Bundle savedInstanceState, @Nullable Intent savedInstanceIntent) {
	}

	/** Picks the theme by name (see ThemeInfo); null keeps the manifest theme */
	@Nullable
	protected Function1<String, Context> getThemesInitialiser() {
		return null;
	}

	/** The activity started by the drawer item actionSettings */
	public abstract Class<?> getPreferenceClass();

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_STATE, state);
	}

	/* DRAWER */

	@SuppressWarnings("unchecked")
	private void _initDrawer() {
		Class<?> drawerClass = BaseApplication._getTypeArgument(getClass(), BaseActivity.class, 1);
		if (drawerClass == null || Modifier.isAbstract(drawerClass.getModifiers())) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			return;
		}
		// a recreated activity gets its drawer fragment back from the fragment manager
		if (getSupportFragmentManager().findFragmentById(R.id.appsupport_drawer) == null) {
			try {
				getSupportFragmentManager().beginTransaction()
					.add(R.id.appsupport_drawer, (Fragment) drawerClass.newInstance())
					.commit();
			} catch (InstantiationException | IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, menuToolbar,
			R.string.appsupport_drawer_open, R.string.appsupport_drawer_close);
		drawerLayout.addDrawerListener(toggle);
		toggle.syncState();
	}

	void _setDrawerOpen(boolean open) {
		if (open)
			drawerLayout.openDrawer(GravityCompat.START);
		else
			drawerLayout.closeDrawer(GravityCompat.START);
	}

	/**
	 * A drawer item was clicked (see BaseDrawerFragment.listenItem)
	 */
	public void onDrawerItemSelected(int itemId) {
		if (itemId == R.id.actionSettings)
			startActivity(new Intent(this, getPreferenceClass()));
	}

	/* TOOLBAR */

	/** Puts the toolbar over menuToolbar, until removeTopToolbar */
	public void addTopToolbar(@NonNull Toolbar toolbar) {
		toolbarHolder.addView(toolbar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public void removeTopToolbar(@NonNull Toolbar toolbar) {
		toolbarHolder.removeView(toolbar);
	}

	/** Context themed for views shown in the toolbar */
	@NonNull
	public Context getActionbarContext() {
		return menuToolbar.getContext();
	}

	/* RECREATION */

	public void reload() {
		recreate();
	}

	/* SETTINGS, RESOURCES */

	@NonNull
	public SharedPreferences getSettings() {
		return AH.getSettings(this);
	}

	public int px(float dp) {
		return AH.px(this, dp);
	}

	/** The drawable tinted with the colour of the theme attribute tintAttr */
	public Drawable getDrawable(@DrawableRes int res, @AttrRes int tintAttr) {
		return DH.getAttrTintedDrawable(this, res, tintAttr);
	}

	public Drawable getDrawableTinted(@DrawableRes int res) {
		return DH.getDrawableTinted(this, res);
	}

	public Drawable getResourceDrawable(@DrawableRes int res) {
		return DH.getDrawable(this, res);
	}

	/* TOASTS, DIALOGS (from any thread) */

	public void toast(@StringRes int res) {
		_toast(getString(res), false, false);
	}

	public void toast(@StringRes int res, boolean longDuration) {
		_toast(getString(res), longDuration, false);
	}

	public void toast(String text) {
		_toast(text, false, false);
	}

	/** Replaces the toast shown last */
	public void toastNow(@StringRes int res) {
		_toast(getString(res), false, true);
	}

	public void toastNow(String text) {
		_toast(text, false, true);
	}

	public void cancelLastToast() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (lastToast != null)
					lastToast.cancel();
			}
		});
	}

	private void _toast(final String text, final boolean longDuration, final boolean now) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (now && lastToast != null)
					lastToast.cancel();
				lastToast = Toast.makeText(BaseActivity.this, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				lastToast.show();
			}
		});
	}

	public void dialogInfo(@StringRes int title, @StringRes int message) {
		dialogInfo(getString(title), getString(message));
	}

	public void dialogInfo(final String title, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing())
					new AlertDialog.Builder(BaseActivity.this)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		});
	}

	/* EXCEPTIONS */

	public void showExceptionDialog(@NonNull Throwable e) {
		dialogInfo("Error", String.valueOf(e));
	}

	/**
	 * Every Throwable of runHandled and its variants comes here, and so do uncaught ones (uncaught true;
	 * the process ends afterwards)
	 */
	public void handleException(@NonNull Throwable e, boolean uncaught) {
		e.printStackTrace();
		if (!uncaught)
			showExceptionDialog(e);
	}

	public void runHandled(@NonNull Runnable runnable) {
		try {
			runnable.run();
		} catch (Throwable e) {
			handleException(e, false);
		}
	}

	public void runOnUiThreadHandled(@NonNull final Runnable runnable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				runHandled(runnable);
			}
		});
	}

	public void runOnNewThreadHandled(@NonNull String threadName, @NonNull final Runnable runnable) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				runHandled(runnable);
			}
		}, threadName).start();
	}

	private static synchronized void _setUncaughtExceptionHandler() {
		if (defaultUncaughtExceptionHandler != null)
			return;
		defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				BaseActivity<?, ?, ?> activity = lastCreated.get();
				try {
					if (activity != null)
						activity.handleException(e, true);
				} catch (Throwable ignored) {
				}
				if (defaultUncaughtExceptionHandler != null)
					defaultUncaughtExceptionHandler.uncaughtException(thread, e);
			}
		});
	}

	/* ACTIVITY RESULTS, PERMISSIONS */

	/** Request codes stay within the 16 bits that FragmentActivity allows */
	private int _nextRequestCode() {
		state.lastRequestCode = state.lastRequestCode % 0xffff + 1;
		return state.lastRequestCode;
	}

	/**
	 * The callback is kept in the state, so it gets the result even if this activity is recreated meanwhile
	 */
	public void startActivityForResult(@NonNull Intent intent, @NonNull StaticRequestCallback<?> callback) {
		int requestCode = _nextRequestCode();
		state.pendingRequests.put(requestCode, callback);
		startActivityForResult(intent, requestCode);
	}

	public void startActivityForResult(@NonNull Intent intent, @NonNull RequestCallback callback) {
		int requestCode = _nextRequestCode();
		requestCallbacks.put(requestCode, callback);
		startActivityForResult(intent, requestCode);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, final int resultCode, @Nullable final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final RequestCallback callback = requestCallbacks.get(requestCode);
		requestCallbacks.remove(requestCode);
		final StaticRequestCallback staticCallback = state.pendingRequests.remove(requestCode);
		runHandled(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.onComplete(BaseActivity.this, resultCode, data);
				if (staticCallback != null)
					staticCallback.onComplete(BaseActivity.this, resultCode, data);
			}
		});
	}

	/**
	 * Runs listener at once when the permissions are granted already, otherwise after asking the user
	 */
	public void runWithPermissions(@NonNull Permission permission, @NonNull OnPermissionsGrantedListener listener) {
		String[] permissions = permission.getPermissions();
		int[] results = new int[permissions.length];
		boolean granted = true;
		for (int i = 0; i < permissions.length; i++) {
			results[i] = ContextCompat.checkSelfPermission(this, permissions[i]);
			granted &= results[i] == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			listener.onPermissionsGranted(true, results);
			return;
		}
		int requestCode = _nextRequestCode();
		permissionListeners.put(requestCode, listener);
		ActivityCompat.requestPermissions(this, permissions, requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		final OnPermissionsGrantedListener listener = permissionListeners.get(requestCode);
		if (listener == null)
			return;
		permissionListeners.remove(requestCode);
		// an interrupted request has no results
		boolean granted = grantResults.length > 0;
		for (int result : grantResults)
			granted &= result == PackageManager.PERMISSION_GRANTED;
		final boolean finalGranted = granted;
		runHandled(new Runnable() {
			@Override
			public void run() {
				listener.onPermissionsGranted(finalGranted, grantResults);
			}
		});
	}
}
