/*
 * Base type for serializable UI-thread shortcut entries, where each subclass decides whether it is
 * visible and builds its own ListItem.
 */
package com.solvelin.TextureEditor.tools.shortcuts;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.solvelin.appsupport.components.ListItem;

import java.io.Serializable;

@SuppressWarnings("EmptyMethod")
abstract class Shortcut implements Serializable {

	private static final long serialVersionUID = -4958290719899290920L;

	@UiThread
	public abstract boolean isVisible();

	@UiThread
	public abstract ListItem createView(@NonNull Context context);

}
