/*
 * Acts as the application object: it finds the current editor or search activity through static
 * weak references, handles exceptions, and caches user settings in fields that mirror
 * SharedPreferences. getApp and the other lookups check the editor first, then the searcher, and
 * throw the NoActive exceptions when neither is alive. handleException builds the exception info
 * and passes the error to A and D. When an activity is given, it then lets informIfKnownError show
 * a specific dialog for a known cause, and otherwise falls back to the generic exception dialog.
 * Settings fields start from their initializers, are replaced by loadSettings, and each setter
 * writes its new value back under its key.
 */
package com.solvelin.TextureEditor.activities.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.opengl.GLException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.activities.search.TESearchActivity;
import com.solvelin.TextureEditor.utils.ErrorDescriptor;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.BaseApplication;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.tengine.context.TEgl;
import com.solvelin.tengine.context.TSurface;
import com.solvelin.tengine.textures.TTexture;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TEApplication extends BaseApplication<TEApplicationState> {

    public static final boolean IN_PRODUCTION = true;

    private static final String LIBRARY_PACKAGE = "com.solvelin.TextureEditor";

    /**
     * Fallback for getHistoryEntries, and the default text loadSettings uses when no value is
     * stored.
     */
    public static final int DEFAULT_HISTORY_ENTRIES = 10;

    /**
     * Weak references let a finished editor or searcher be collected; once a reference is cleared,
     * the IfAny getters return null for it.
     */
    public static WeakReference<TEEditorActivity> activeEditor = null;
    public static WeakReference<TESearchActivity> activeSearch = null;

    // SETTINGS
    private boolean settOptimize = true;
    private boolean settHideSlowEffects = true;
    private boolean settHideAdvancedEffects = false;
    private boolean settShowEffectsNames = false;
    /**
     * Kept as text and parsed on each getHistoryEntries call; it is null until loadSettings runs.
     */
    private String settHistoryEntries = null;

    /**
     * Returns a new 28-entry list on each call; 'in' and 'iw' are the older Java Locale codes for
     * Indonesian and Hebrew.
     */
    @Override
    public ArrayList<String> getAppLanguages() {
        ArrayList<String> ret = new ArrayList<>();
        // list of application's languages
        ret.add("en");
        ret.add("es");
        ret.add("pt");
        ret.add("ru");
        ret.add("in");
        ret.add("th");
        ret.add("fr");
        ret.add("de");
        ret.add("zh");
        ret.add("ko");
        ret.add("it");
        ret.add("zh-rtw");
        ret.add("ar");
        ret.add("pl");
        ret.add("tr");
        ret.add("nl");
        ret.add("ja");
        ret.add("ro");
        ret.add("ms");
        ret.add("hi");
        ret.add("sv");
        ret.add("iw");
        ret.add("fi");
        ret.add("cs");
        ret.add("uk");
        ret.add("vi");
        ret.add("el");
        ret.add("hu");
        return ret;
    }


    /**
     * Resolves through getActiveActivity, so it throws NoActiveActivityFoundException when neither
     * an editor nor a searcher is alive.
     */
    @NonNull
    public static TEApplication getApp() {
        return getActiveActivity().app;
    }

    @NonNull
    public static BaseActivity<TEApplication, ?, ?> getActiveActivity() {
        BaseActivity activity = getActiveActivityIfAny();
        if (activity == null)
            throw new NoActiveActivityFoundException();
        return activity;
    }

    /**
     * The editor wins when both are alive; the searcher is returned only when no editor is
     * reachable.
     */
    @Nullable
    public static BaseActivity<TEApplication, ?, ?> getActiveActivityIfAny() {
        TEEditorActivity editor;
        if ((editor = getEditorIfAny()) != null)
            return editor;
        TESearchActivity search;
        if ((search = getSearcherIfAny()) != null)
            return search;
        return null;
    }

    /*****  EDITOR  *****/

    @NonNull
    public static TEEditorActivity getEditor() {
        TEEditorActivity ret = getEditorIfAny();
        if (ret == null)
            throw new NoActiveEditorFoundException();
        return ret;
    }

    /**
     * Reads the static field once into a local so a reassignment cannot swap the reference between
     * the null check and get().
     */
    @Nullable
    public static TEEditorActivity getEditorIfAny() {
        WeakReference<TEEditorActivity> activeRef = activeEditor;
        if (activeRef != null) {
            TEEditorActivity ret = activeRef.get();
            if (ret != null)
                return ret;
        }
        return null;
    }

    /*****  SEARCHER  *****/
    @NonNull
    public static TESearchActivity getSearcher() {
        // Unlike getEditor, failure here throws a plain IllegalStateException, which
        // informIfKnownError does not treat as NoActiveActivityFoundException.
        TESearchActivity searcher = getSearcherIfAny();
        if (searcher == null)
            throw new IllegalStateException("No active searcher found");
        return searcher;
    }

    @Nullable
    public static TESearchActivity getSearcherIfAny() {
        WeakReference<TESearchActivity> activeSearchRef = activeSearch;
        if (activeSearchRef != null) {
            TESearchActivity ret = activeSearchRef.get();
            if (ret != null)
                return ret;
        }
        return null;
    }

    /*****  GENERAL MEMBERS  *****/
    public static boolean isActivityRunning(@Nullable Activity activity) {
        // True only for a non-null activity that is neither finishing nor flagged by
        // AH.isKnownDestroyed.
        return activity != null && !activity.isFinishing() && !AH.isKnownDestroyed(activity);
    }

    public static void handleException(@Nullable Context context, @NonNull Throwable e, @Nullable String extra) {
        // Only a context that is a BaseActivity can get a dialog; any other context, or null, is
        // handled as if no activity were given, always with includeCurrentActivityOnly false.
        BaseActivity ba = null;
        if (context instanceof BaseActivity)
            ba = (BaseActivity) context;
        handleException(ba, e, extra, false);
    }

    public static void handleException(@Nullable BaseActivity activity, @NonNull Throwable e, @Deprecated @Nullable String extra, boolean includeCurrentActivityOnly) {
        getExceptionInfo(e, extra);

        // A.activityStart runs only when A.isOn() returns null and an activity is at hand, and
        // always before the exception is sent.
        if (A.isOn() == null && activity != null) {
            A.activityStart(activity);
        }

        A.sendException(e, includeCurrentActivityOnly);
        D.e("USER ERROR: " + e + "[st=" + e.getStackTrace().length + "] ---, trace=" + ErrorDescriptor.getTrace());
        e.printStackTrace();

        // Everything above runs even without an activity; only the dialog step needs one.
        if (activity == null)
            return;

        // A known cause gets its specific dialog; anything else falls back to the generic
        // exception dialog.
        if (!informIfKnownError(activity, e)) {
            activity.showExceptionDialog(e);
        }
    }

    /**
     * Prefixes the extra as ', extra=<text>', so extra 'save' gives ', extra=save'. If
     * ErrorDescriptor.getExceptionInfo throws, that prefix plus a short '##' description of the
     * failure is returned instead of propagating.
     */
    protected static String getExceptionInfo(@NonNull Throwable e, @Nullable String extra) {
        StringBuilder sb = new StringBuilder();
        try {
            if (extra != null)
                sb.append(", extra=").append(extra);
            return ErrorDescriptor.getExceptionInfo(e, sb.toString());
        } catch (Throwable t) {
            ErrorDescriptor.appendShortError(sb, "##", t);
            return sb.toString();
        }
    }

    /**
     * @return true if handled. False to use default
     */
    public static boolean informIfKnownError(@NonNull BaseActivity activity, @Nullable Throwable e) {
        // Checks the root cause, so a known error wrapped in other exceptions is still recognized.
        Throwable rootError = AH.getRootError(e);
        // NoActiveEditorFoundException also matches, being a subclass. For an activity that is
        // still running, this branch falls through to the checks below, none of which match it, so
        // the method returns false and the generic dialog shows.
        if (rootError instanceof NoActiveActivityFoundException) {
            if (activity.isFinishing() || AH.isKnownDestroyed(activity)) // ignore error & do not show
                return true;
        }
        if (rootError instanceof OutOfMemoryError) {
            activity.dialogInfo("Out of RAM memory", "There is not enough RAM memory to complete this operation.\n" +
                    "\n" +
                    "Please try again, and if the issue persists try restarting the app.");
        } else if (rootError instanceof GLException && rootError.getMessage() != null && rootError.getMessage().contains("GL_OUT_OF_MEMORY")) {
            activity.dialogInfo("Out of Video-RAM memory", "There is not enough Video-RAM memory to complete this operation.\n" +
                    "\n" +
                    "Please try again, and if the issue persists try restarting the app.");
        } else if (rootError instanceof IOException && rootError.getMessage() != null && rootError.getMessage().matches(".*\\b" + "(?i:(no|not enough) space)" + "\\b.*")) {
            activity.dialogInfo("Out of device memory", "There is not enough space left on the sd-card to complete this operation.\n" +
                    "\n" +
                    "Please free up some device memory and try again.");
        } else if (rootError instanceof TTexture.TextureSizeTooLargeException) {
            TTexture.TextureSizeTooLargeException tstle = (TTexture.TextureSizeTooLargeException) rootError;
            Point maxSize = TEgl.getMaxImageSize();
            activity.dialogInfo("Texture too large", "Cannot create a texture of size " + tstle.width + "x" + tstle.height +
                    ", as it is larger than the maximum for this device: " + maxSize.x + "x" + maxSize.y + ".\n");
        } else if (rootError instanceof TSurface.SurfaceSizeTooLargeException) {
            TSurface.SurfaceSizeTooLargeException sstle = (TSurface.SurfaceSizeTooLargeException) rootError;
            Point maxSize = TEgl.getMaxImageSize();
            activity.dialogInfo("Surface too large", "Cannot create a surface of size " + sstle.width + "x" + sstle.height +
                    ", as it is larger than the maximum for this device: " + maxSize.x + "x" + maxSize.y + ".\n");
        } else {
            return false;
        }
        // Each branch that showed a dialog ends here as handled.
        return true;
    }


    /**
     * Subclassed by NoActiveEditorFoundException, so a check for this type covers both.
     */
    public static class NoActiveActivityFoundException extends IllegalStateException {
        private static final long serialVersionUID = -4293875806260747372L;
    }

    public static class NoActiveEditorFoundException extends NoActiveActivityFoundException {
        private static final long serialVersionUID = -6326220995927747951L;
    }

    public static class NoSelectedTabFoundException extends IllegalStateException {
        private static final long serialVersionUID = -2823227091914589901L;
    }

    /*** SETTINGS ***/

    @NonNull
    public SharedPreferences getSettings() {
        return AH.getSettings(this);
    }

    // SETTINGS OptimizeImageSize
    public boolean getOptimizeImageSize() {
        return settOptimize;
    }

    public void setOptimizeImageSize(boolean optimize) {
        // Updates the cached field before persisting, so the getter sees the new value at once
        // while apply() writes asynchronously.
        this.settOptimize = optimize;
        getSettings().edit().putBoolean("sett_optimize", settOptimize).apply();
    }

    // SETTINGS ShowAdvancedEffects
    public boolean getShowAdvancedEffects() {
        return !settHideAdvancedEffects;
    }

    public void setShowAdvancedEffects(boolean showAdvancedEffects) {
        // Stored inverted: showing advanced effects saves false under sett_hideadvancedeffects.
        this.settHideAdvancedEffects = !showAdvancedEffects;
        getSettings().edit().putBoolean("sett_hideadvancedeffects", settHideAdvancedEffects).apply();
    }

    // SETTINGS ShowSlowEffects
    public boolean getShowSlowEffects() {
        return !settHideSlowEffects;
    }

    public void setShowSlowEffects(boolean showSlowEffects) {
        // Same inversion: setShowSlowEffects(true) stores sett_hidesloweffects as false.
        this.settHideSlowEffects = !showSlowEffects;
        getSettings().edit().putBoolean("sett_hidesloweffects", settHideSlowEffects).apply();
    }

    // SETTINGS ShowEffectNames
    public boolean getShowEffectNames() {
        return settShowEffectsNames;
    }

    public void setShowEffectNames(boolean showEffectNames) {
        this.settShowEffectsNames = showEffectNames;
        getSettings().edit().putBoolean("sett_showeffectsnames", settShowEffectsNames).apply();
    }

    // SETTINGS HistoryEntries
    public int getHistoryEntries() {
        // Integer.parseInt throws NumberFormatException on null or non-numeric text. So before
        // loadSettings runs, or for a stored value like 'abc', this returns 10, while '25' returns
        // 25.
        try {
            return Integer.parseInt(settHistoryEntries);
        } catch (NumberFormatException e) {
            return DEFAULT_HISTORY_ENTRIES;
        }
    }

    /**
     * Runs the base loading first, then overwrites every cached field from stored preferences.
     * When a key is missing, the defaults given there apply, not the field initializers; the
     * history default is the text "10".
     */
    @Override
    public void loadSettings() {
        super.loadSettings();
        // LOAD APPLICATION SETTINGS
        SharedPreferences settings = getSettings();

        // LOAD SETTINGS OPTIMIZE
        settOptimize = settings.getBoolean("sett_optimize", true);

        // LOAD SETTINGS HIDESLOWEFFECTS
        settHideSlowEffects = settings.getBoolean("sett_hidesloweffects", true);

        // LOAD SETTINGS HIDEADVANCEDEFFECTS
        settHideAdvancedEffects = settings.getBoolean("sett_hideadvancedeffects", true);

        // LOAD SETTINGS to show EffectsNames
        settShowEffectsNames = settings.getBoolean("sett_showeffectsnames", true);

        // LOAD SETTINGS HistoryEntries
        settHistoryEntries = settings.getString("sett_historyentries", DEFAULT_HISTORY_ENTRIES + "");
    }
}
