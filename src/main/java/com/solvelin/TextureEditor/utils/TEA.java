/*
 * Gathers the editor's analytics helpers: event and screen names as constants, and one wrapper per
 * event type that fixes its action name and passes a flag and a sampling ratio to A. It also
 * builds diagnostics from crash settings, GPU strings and ANR files. updateGpuInfo stores the GPU
 * string in the active activity's settings, and gpuInfo, stdInfo and errorInfo read it back. The
 * one-time GL reports are gated by AH.setOneTimeSetting with their own settings keys, and every
 * debug report here goes through sendDebugEvent.
 */
package com.solvelin.TextureEditor.utils;

import android.opengl.GLES20;
import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.IS;
import com.solvelin.tengine.context.TEgl;
import com.solvelin.tengine.gl.GLThread;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// TE Analytics
public class TEA {

    /**
     * Base sampling ratio for filter events; applied-filter events use five times this (0.25) and
     * per-category applications use half of it (0.025).
     */
    public static final float
            ANALYTICS_FILTERS_SAMPLING_RATIO = 0.05f;

    public static final String
            // event actions
            ACTION_SCREEN_EDITOR = "/Editor",
            ACTION_SCREEN_OPTIONS = "/Options/",
            ACTION_SCREEN_SUFFIX_DEBUG = "debug",
            ACTION_SCREEN_SUFFIX_ERR = "error",
            ACTION_SCREEN_SUFFIX_EXC = "exception",
            ACTION_SCREEN_SUFFIX_STATE = "state",

    ANALYTICS_STATE_PAUSED = "(paused)",
            ANALYTICS_STATE_STOPPED = "(stopped)",
            ANALYTICS_STATE_RUNNING = "",

            ACTION_MAIN_MENU = "main menu",

            ACTION_LAYER_MENU = "layer menu",
            ACTION_OPTIONS_MENU = "options menu",
            ACTION_DRAWER = "drawer",
            ACTION_SEARCH = "search screen",
            ACTION_IMAGE_USER_SEARCH_SOURCE = "image user search source",

            ACTION_EFFECTS = "Effects",

            ACTION_FILTER_CATEGORY = "filter category selections", // filter category
            ACTION_FILTER_SELECTED = "allFilters selected",
            ACTION_FILTER_PRESET_SELECTED = "filter presets selected", // group + "/" + name
            ACTION_FILTER_CHOSEN = "allFilters chosen",

            ACTION_FILTER_APPLICATION_ALL = "filter applications", // name
            ACTION_FILTER_APPLICATION_CAT = "filter applications [cat %1$s]", // formatted with the category

            ACTION_FILTER_PRESET_APPLICATION = "filter preset applications", // group + "/" + name
            ACTION_FILTER_APPLICATION_SETTINGS = "filter applications settings", // group + " " + name + ", size =" + w + "x" + h

            ACTION_TEXT_FONT_SELECTIONS = "text font selections",
            ACTION_TEXT_APPLICATION_FONTS = "text application fonts",

            ACTION_ERROR_DIALOG_CHOICE = "error dialog choice",
            ACTION_ERROR_DIALOG_TYPE = "error dialog choice per type",
            ACTION_SAVE_DIALOGS = "save dialogs";

    public static final String
            // drawer actions
            DRAWER_ITEM_NO_ADS = "no-ads";

    public static final String
            OPTIONS_PLACEHOLDER = "$labelOpt_",

            // options actions
            OPTIONS_OPEN = "OpenOptions",
            OPTIONS_CLOSE_OK = "CloseOptionsOk";

    /**
     * Settings keys: the crash alert flag read by logCrashEvents, the GPU string written by
     * updateGpuInfo, and the one-time markers for logGpu and logEglBadMatch.
     */
    public static final String
            SETT_CRASH_ALERT_KEY = "editor_crash_alert",
            SETT_CRASH_GPU_INFO_KEY = "editor_crash_gpu_info",
            SETT_ANALYTICS_GPU_INFO_SENT_KEY = "analytics_gpu_info_sent",
            SETT_ANALYTICS_EGL_BAD_MATCH_KEY = "analytics_EGL_BAD_MATCH_sent";

    /* get standard info */

    @NonNull
    public static String errorInfo(@NonNull Throwable ex) {
        // Tags the exception description with the stored GPU string, e.g.
        // "gpu=vendor|renderer|version|glsl", or "gpu=?" when no activity is active.
        return D.getExceptionInfo(ex, "gpu=" + gpuInfo());
    }

    @NonNull
    public static String stdInfo() {
        StringBuilder s = new StringBuilder();
        D.appendStandardInfo(s);
        s.append(", gpu=").append(gpuInfo());
        return s.toString();
    }

    /* gpu */

    @NonNull
    public static String gpuInfo() {
        BaseActivity ba = TEApplication.getActiveActivityIfAny();
        // No active activity gives "?" and a missing stored value gives "-", so the two cases can
        // be told apart; a "gpu=" prefix in the stored value is removed.
        if (ba == null) return "?";
        String ret = ba.getSettings().getString(SETT_CRASH_GPU_INFO_KEY, "-");
        return ret.replace("gpu=", "");
    }

    public static void updateGpuInfo() {
        // Writes only after TEgl reports its capabilities as read, storing vendor, renderer,
        // version and shading language version joined by "|"; until then gpuInfo keeps returning
        // the previously stored value or "-".
        if (TEgl.CAPABILITIES_READ) {
            String v = TEgl.GPU_VENDOR + "|" + TEgl.GPU_RENDERER + "|" + TEgl.GPU_VERSION + "|" + TEgl.GPU_SHADING_LANGUAGE_VERSION;
            TEApplication.getActiveActivity().getSettings().edit().putString(SETT_CRASH_GPU_INFO_KEY, v).apply();
        }
    }

    /* events */

    public static void sendBehaviorEvent(String action, String label) {
        A.sendBehaviorEvent(action, label);
    }

    public static void sendBehaviorEvent(String action, String label, float samplingRatio) {
        A.sendBehaviorEvent(action, label, false, samplingRatio);
    }

    public static void sendDrawerEvent(String item) {
        A.sendBehaviorEvent(ACTION_DRAWER, item, false, 0.1f);
    }

    /**
     * Sends two events with the same label: one under the shared drawer action and one under an
     * action prefixed with the placement id, e.g. "top drawer".
     */
    public static void sendDrawerNoAdsEvent(String placementId) {
        A.sendBehaviorEvent(ACTION_DRAWER, DRAWER_ITEM_NO_ADS, false, 0.1f);
        A.sendBehaviorEvent(placementId + " drawer", DRAWER_ITEM_NO_ADS, false, 0.1f);
    }

    /**
     * Menu events pass true and a ratio of 0.01, against false and 0.1 for drawer, search, font
     * and save-dialog events.
     */
    public static void sendMainMenuEvent(String item) {
        A.sendBehaviorEvent(ACTION_MAIN_MENU, item, true, 0.01f);
    }

    public static void sendLayerMenuEvent(String item) {
        A.sendBehaviorEvent(ACTION_LAYER_MENU, item, true, 0.01f);
    }

    public static void sendOptionsMenuEvent(String item) {
        A.sendBehaviorEvent(ACTION_OPTIONS_MENU, item, true, 0.01f);
    }

    public static void sendSearchEvent(String item) {
        A.sendBehaviorEvent(ACTION_SEARCH, item, false, 0.1f);
    }

    public static void sendSearchUserSourceEvent(String item) {
        A.sendBehaviorEvent(ACTION_IMAGE_USER_SEARCH_SOURCE, item, false, 0.1f);
    }

    /**
     * The tool name itself is the action and the source is the label.
     */
    public static void sendToolOpenEvent(String tool, String source) {
        A.sendBehaviorEvent(tool, source, true, 0.1f);
    }

    public static void sendFilterCategoryEvent(String category) {
        A.sendBehaviorEvent(ACTION_FILTER_CATEGORY, category, false, TEA.ANALYTICS_FILTERS_SAMPLING_RATIO);
    }

    public static void sendFilterSelectedEvent(String filter) {
        A.sendBehaviorEvent(ACTION_FILTER_SELECTED, filter, true, TEA.ANALYTICS_FILTERS_SAMPLING_RATIO);
    }

    public static void sendFilterPresetSelectedEvent(String group, String name) {
        A.sendBehaviorEvent(ACTION_FILTER_PRESET_SELECTED, group + "/" + name, true, TEA.ANALYTICS_FILTERS_SAMPLING_RATIO);
    }

    public static void sendFilterChosenEvent(String filter) {
        A.sendBehaviorEvent(ACTION_FILTER_CHOSEN, filter, true, TEA.ANALYTICS_FILTERS_SAMPLING_RATIO);
    }

    public static void sendFilterAppliedEvent(String filter) {
        A.sendBehaviorEvent(ACTION_FILTER_APPLICATION_ALL, filter, true, TEA.ANALYTICS_FILTERS_SAMPLING_RATIO * 5);
    }

    public static void sendFilterAppliedEvent(String filter, String category) {
        // The category is formatted into the action, so "portrait" gives "filter applications [cat
        // portrait]", sampled at 0.05 / 2 = 0.025; String.format uses the default locale.
        A.sendBehaviorEvent(String.format(ACTION_FILTER_APPLICATION_CAT, category), filter, true, TEA.ANALYTICS_FILTERS_SAMPLING_RATIO / 2);
    }


    public static void sendFilterPresetAppliedEvent(String group, String name) {
        // Preset applications are sent with ratio 1, while the overload with a size uses 0.25 and
        // builds the label as "group name, size =WxH".
        A.sendBehaviorEvent(ACTION_FILTER_PRESET_APPLICATION, group + "/" + name, true, 1.f);
    }

    public static void sendFilterPresetAppliedEvent(String group, String name, String w, String h) {
        A.sendBehaviorEvent(ACTION_FILTER_APPLICATION_SETTINGS, group + " " + name + ", size =" + w + "x" + h, true, TEA.ANALYTICS_FILTERS_SAMPLING_RATIO * 5);
    }

    public static void sendFontSelectionEvent(String item) {
        A.sendBehaviorEvent(ACTION_TEXT_FONT_SELECTIONS, item, false, 0.1f);
    }

    public static void sendFontAppliedEvent(String item) {
        A.sendBehaviorEvent(ACTION_TEXT_APPLICATION_FONTS, item, false, 0.1f);
    }

    public static void sendErrorDialogChoiceEvent(String item) {
        // Error dialog choices use ratio 1, like the per-type event, whose label joins the error
        // type and the button title with " - ".
        A.sendBehaviorEvent(ACTION_ERROR_DIALOG_CHOICE, item, false, 1f);
    }

    public static void sendErrorDialogTypeEvent(String errorType, String buttonTitle) {
        A.sendBehaviorEvent(ACTION_ERROR_DIALOG_TYPE, errorType + " - " + buttonTitle, false, 1f);
    }

    public static void sendSaveDialogEvent(String item) {
        A.sendBehaviorEvent(ACTION_SAVE_DIALOGS, item, false, 0.1f);
    }

    /* screens */

    public static void sendEditorScreen() {
        A.sendScreen(ACTION_SCREEN_EDITOR);
    }

    public static void sendOptionsScreen(String suffix) {
        // The suffix is appended directly, so "fonts" gives "/Options/fonts".
        A.sendScreen(ACTION_SCREEN_OPTIONS + suffix);
    }

    public static void sendExceptionSuffixScreen(String info) {
        // Exception and error suffixes end with " @" and the current timestamp; the exception
        // suffix also gets a "   [error] " prefix, and state suffixes get only a leading space.
        A.updateScreenSuffix(ACTION_SCREEN_SUFFIX_EXC, "   [error] " + info + " @" + _getExceptionTime());
    }

    public static void sendErrorSuffixScreen(String info) {
        A.updateScreenSuffix(ACTION_SCREEN_SUFFIX_ERR, info + " @" + _getExceptionTime());
    }

    public static void sendStateSuffixScreen(String info) {
        A.updateScreenSuffix(ACTION_SCREEN_SUFFIX_STATE, " " + info);
    }

    private static String _getExceptionTime() {
        // A new formatter on each call keeps a SimpleDateFormat from being shared between threads;
        // the pattern gives date, time and zone offset with English formatting.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);
        return sdf.format(new Date());
    }

    /* sendDebugEvent */

    // sends a debug event and also writes it to the log
    public static void sendDebugEvent(String cat, String name) {
        A.sendDebugEvent(cat, name);
        D.w("DEBUG EVENT " + cat + ": " + name);
    }

    /* misc */

    public static void logCrashEvents(@NonNull final TEEditorActivity tehost) {
        // Runs only when the crash alert setting is true; otherwise nothing is scanned or sent.
        if (!tehost.getSettings().getBoolean(TEA.SETT_CRASH_ALERT_KEY, false))
            return;

        String fileInfo = "";
        try {
            // scan files in /data/anr/ for the app's activity names
            String patt = "(TE\\w+|Base|Search)Activity.{0,600}";
            // DOTALL lets the up-to-600 characters after a name such as "TEEditorActivity" or
            // "BaseActivity" span line breaks; each match becomes one excerpt.
            Pattern p = Pattern.compile(patt, Pattern.DOTALL);
            // listFiles returns null when the directory can't be listed, which leaves fileInfo
            // empty.
            File[] fc = new File("/data/anr/").listFiles();
            if (fc != null)
                for (File fi : fc) {
                    if (fileInfo.length() > 0) fileInfo += " --||-- ";
                    // Each file adds its name and flags, e.g. "trace.txt/ER: " when it exists and
                    // is readable, with " --||-- " between files.
                    fileInfo += fi.getName() + "/" + (fi.exists() ? "E" : "-") + (fi.canRead() ? "R" : "-") + ": ";
                    try {
                        String cn;
                        int n = 0;
                        cn = IS.getStringFromFile(fi.getAbsolutePath());
                        // A null read keeps only the name and flags for this file.
                        if (cn == null) continue;
                        Matcher m = p.matcher(cn);
                        while (m.find()) {
                            String mi = m.group();
                            if (n > 0) fileInfo += " --- ";
                            // Lines starting with '|' inside an excerpt are cut down to "|~", so
                            // "|  stack frame" becomes "|~".
                            mi = mi.replaceAll("(?m)^[|].*", "|~");
                            fileInfo += mi;
                            n++;
                        }
                    } catch (Throwable ex) {
                        // A failure on one file is recorded inline, and the loop goes on to the
                        // next file.
                        fileInfo += "#" + ex.getMessage() + ", exists=" + fi.exists() + ", canRead=" + fi.canRead();
                    }
                }
        } catch (Throwable ex) {
            // An error outside the per-file handling is appended after whatever was already
            // collected.
            fileInfo += "##" + ex.getMessage();
        }

        // The report joins the current tool, stdInfo and the collected ANR excerpts into one debug
        // event.
        sendDebugEvent("crash alert", "tool=" + tehost.getToolchain().getCurrentTool() + ", info=" + stdInfo() + ", anrFilesInfo=[" + fileInfo + "]");
    }

    @GLThread
    public static void logGpu() {
        BaseActivity ba = TEApplication.getActiveActivityIfAny();
        // Sends only when an activity is active and AH.setOneTimeSetting returns true for the GPU
        // key; glGetString reads from the GL context current on the calling thread.
        if (ba != null && AH.setOneTimeSetting(ba, SETT_ANALYTICS_GPU_INFO_SENT_KEY)) {
            StringBuilder b = new StringBuilder();
            b.append(D.getStandardInfo());
            b.append(" GL_VENDOR=").append(GLES20.glGetString(GLES20.GL_VENDOR));
            b.append("\nGL_RENDERER=").append(GLES20.glGetString(GLES20.GL_RENDERER));
            b.append("\nGL_VERSION=").append(GLES20.glGetString(GLES20.GL_VERSION));
            b.append("\nGL_SHADING_LANGUAGE_VERSION=").append(GLES20.glGetString(GLES20.GL_SHADING_LANGUAGE_VERSION));
            b.append("\nGL_EXTENSIONS=").append(GLES20.glGetString(GLES20.GL_EXTENSIONS));
            b.append("\n;");
            sendDebugEvent("gpu", b.toString());
        }
    }

    @GLThread
    public static void logEglBadMatch() {
        BaseActivity ba = TEApplication.getActiveActivityIfAny();
        // Gated by its own one-time key, so this event is separate from the GPU report and carries
        // the stored GPU string.
        if (ba != null && AH.setOneTimeSetting(ba, SETT_ANALYTICS_EGL_BAD_MATCH_KEY))
            TEA.sendDebugEvent("error EGL_BAD_MATCH", "gpu=" + TEA.gpuInfo());
    }
}
