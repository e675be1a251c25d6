package com.solvelin.appsupport.activity;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Application that owns a serializable state object (STATE, created from the type argument with its
 * public no-arg constructor). The state is read back from a file in filesDir on first use, so it
 * outlives the process, and written there again by persistState().
 */
public abstract class BaseApplication<STATE extends Serializable> extends Application {
	private static final String STATE_FILENAME = "application.state";

	@Nullable
	private STATE state;
	private final Object persistLock = new Object();

	@Override
	public void onCreate() {
		super.onCreate();
		loadSettings();
	}

	/**
	 * Reads the settings into the application's fields; also called after the preference screen was left.
	 */
	public void loadSettings() {
	}

	/**
	 * Language codes the application is translated to
	 */
	public ArrayList<String> getAppLanguages() {
		ArrayList<String> ret = new ArrayList<>();
		ret.add("en");
		return ret;
	}

	/**
	 * The state persisted last, or a new one when there is none or it can't be read (e.g. older classes)
	 */
	@NonNull
	@SuppressWarnings("unchecked")
	public synchronized STATE getState() {
		if (state == null) {
			File file = new File(getFilesDir(), STATE_FILENAME);
			if (file.exists()) {
				try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
					state = (STATE) in.readObject();
				} catch (Throwable e) {
					Log.e("BaseApplication", "state could not be restored, starting with a new one", e);
				}
			}
			if (state == null) {
				try {
					state = (STATE) _getTypeArgument(getClass(), BaseApplication.class, 0).newInstance();
				} catch (InstantiationException | IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return state;
	}

	/**
	 * Writes the state to its file; may be called from any thread. The state is locked meanwhile, so
	 * changes made under the same lock (e.g. the tab list) don't happen in the middle of a write.
	 */
	public void persistState() {
		STATE s = getState();
		File file = new File(getFilesDir(), STATE_FILENAME);
		File tmp = new File(getFilesDir(), STATE_FILENAME + ".tmp");
		synchronized (persistLock) {
			synchronized (s) {
				try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
					out.writeObject(s);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			// replaced only by a complete write
			if (!tmp.renameTo(file))
				throw new RuntimeException("Could not write " + file);
		}
	}

	/**
	 * The class given as type argument number index of base, by the generic superclasses of cls
	 * (null when it's not a class, e.g. a type variable left open)
	 */
	@Nullable
	static Class<?> _getTypeArgument(@NonNull Class<?> cls, @NonNull Class<?> base, int index) {
		HashMap<TypeVariable<?>, Type> args = new HashMap<>();
		for (Class<?> c = cls; c != base && c != null; c = c.getSuperclass()) {
			Type sup = c.getGenericSuperclass();
			if (sup instanceof ParameterizedType) {
				Type[] types = ((ParameterizedType) sup).getActualTypeArguments();
				TypeVariable<?>[] vars = c.getSuperclass().getTypeParameters();
				for (int i = 0; i < types.length; i++)
					args.put(vars[i], types[i]);
			}
		}
		Type t = base.getTypeParameters()[index];
		while (args.containsKey(t))
			t = args.get(t);
		if (t instanceof ParameterizedType)
			t = ((ParameterizedType) t).getRawType();
		return t instanceof Class ? (Class<?>) t : null;
	}
}
