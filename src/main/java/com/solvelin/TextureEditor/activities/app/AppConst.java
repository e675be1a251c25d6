/*
 * Holds a process-wide static Context and init flag, unset by default.
 */
package com.solvelin.TextureEditor.activities.app;

import android.content.Context;

public class AppConst
{
	public static Context context = null;
	public static boolean init = false;
}
