/*
 * Abstract callback for an activity result: onComplete passes RESULT_OK outcomes on to onSuccess,
 * and the empty private writeObject and readObject hooks write and read nothing at this class
 * level when an instance is serialized.
 */
package com.solvelin.appsupport.subclasses;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.appsupport.activity.BaseActivity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@SuppressWarnings("unused")
public abstract class StaticRequestCallback<BA extends BaseActivity>  implements Serializable {
	private static final long serialVersionUID = -3860388064123781964L;

	/**
	 * Any other result code, such as RESULT_CANCELED, ends here with no call, so subclasses that
	 * need those results must override onComplete.
	 */
	public void onComplete(@NonNull BA a, int result, @Nullable Intent data) {
		if(result == Activity.RESULT_OK)
			onSuccess(a, data);
	}
	public void onSuccess(@NonNull BaseActivity a, @Nullable Intent data) {}

	// Do not serialize
	private void writeObject(ObjectOutputStream out) throws IOException {
	}

	// Do not deserialize
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	}

}
