package com.solvelin.appsupport.activity.state;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

/**
 * Keeps a (large) value out of its owner's serialized state: the value is written to its own file in the
 * app's files dir, under a unique name, and its owner's state only holds that file. After the owner is
 * deserialized, the value is read back from the file on the first get().
 */
public class AutoPersistable<T extends Serializable> implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String DIRNAME = "autopersist";

	private final File file;
	private final boolean persistOnSet;
	/** The file holds the current value */
	private boolean persisted = false;
	@Nullable
	private transient T value;
	/** value holds the current value (false after deserialization until it is read from the file) */
	private transient boolean loaded = true;

	/**
	 * @param persistOnSet when true, every set() writes the value to its file at once;
	 *                     otherwise it is written by persist() or when the owner is serialized
	 */
	public AutoPersistable(@NonNull Context context, boolean persistOnSet) {
		this.file = new File(new File(context.getFilesDir(), DIRNAME), UUID.randomUUID().toString());
		this.persistOnSet = persistOnSet;
	}

	public synchronized void set(@Nullable T value) {
		this.value = value;
		loaded = true;
		persisted = false;
		if (persistOnSet)
			persist();
	}

	@Nullable
	@SuppressWarnings("unchecked")
	public synchronized T get() {
		if (!loaded) {
			value = null;
			// a null value is persisted as no file
			if (persisted && file.exists()) {
				try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
					value = (T) in.readObject();
				} catch (IOException | ClassNotFoundException e) {
					throw new RuntimeException("AutoPersistable could not read " + file, e);
				}
			}
			loaded = true;
		}
		return value;
	}

	/** Writes the value to its file, unless the file already holds it. */
	public synchronized void persist() {
		if (persisted || !loaded)
			return;
		if (value == null) {
			file.delete();
		} else {
			file.getParentFile().mkdirs();
			try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
				out.writeObject(value);
			} catch (IOException e) {
				throw new RuntimeException("AutoPersistable could not write " + file, e);
			}
		}
		persisted = true;
	}

	private synchronized void writeObject(ObjectOutputStream out) throws IOException {
		persist();
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		loaded = false;
	}
}
