package com.solvelin.appsupport.subclasses;

import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Holds an object through Java serialization, also one whose class is not Serializable:
 * an android.net.Uri is written as its string and parsed back; other objects are written as they are.
 */
public class ObjectSerializable<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	@Nullable
	private transient T object;

	public ObjectSerializable(@Nullable T object) {
		this.object = object;
	}

	@Nullable
	public T get() {
		return object;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		boolean isUri = object instanceof Uri;
		out.writeBoolean(isUri);
		out.writeObject(isUri ? object.toString() : object);
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		boolean isUri = in.readBoolean();
		Object o = in.readObject();
		object = (T) (isUri ? Uri.parse((String) o) : o);
	}

	@Override
	public String toString() {
		return String.valueOf(object);
	}
}
