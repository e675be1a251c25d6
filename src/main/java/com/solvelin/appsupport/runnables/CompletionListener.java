package com.solvelin.appsupport.runnables;

import android.support.annotation.Nullable;

/**
 * Completion callback. Override either onComplete form, or onSuccess / onFailure, which the default
 * onComplete(boolean, Throwable) dispatches to.
 */
public class CompletionListener {
	/** Error handed over by propagateError, so that onComplete(boolean) overrides are reached too. */
	@Nullable
	private Throwable error;

	public void onComplete(boolean success) {
		onComplete(success, success ? null : error);
	}

	public void onComplete(boolean success, @Nullable Throwable e) {
		if (success)
			onSuccess();
		else
			onFailure(e);
	}

	protected void onSuccess() {}

	protected void onFailure(@Nullable Throwable e) {}

	/** Reports a failure with its error to the listener, if any. */
	public static void propagateError(@Nullable Throwable e, @Nullable CompletionListener listener) {
		if (listener != null) {
			listener.error = e;
			listener.onComplete(false);
		}
	}
}
