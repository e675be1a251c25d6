/*
 * Static logging helper around android.util.Log. Each message gets the caller's class, method and
 * line from the current thread's stack trace, plus a thread marker and optional indentation by
 * stack depth. The DEBUG flag gates every level except e(), and onlyNonUiThread can silence calls
 * made on the thread with id 1. activate(Context) reads the test-device check, the call-location
 * layout and the tag from resources. Beside these sit stack-trace formatters, exception and
 * device-info strings, named benchmarks kept in one shared static map, and a test-device lookup by
 * the MD5 of the Android ID.
 */
package com.zalvotec.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Helper for console logging. Allows for logging, caller
 * printing and error printing.
 * <br>{@link #DEBUG}    Main activator (errors are logged regardless)
 * <br>{@link #prefixCallLocation}    selects the layout of the call location in messages
 */
@SuppressWarnings("WeakerAccess")
public class D{
    /**
     * isDebugBuild() as shown returns false, so DEBUG starts false and is raised only by activate
     * on a listed test device or by direct assignment; a null value counts as off in every check.
     */
    public static Boolean DEBUG = isDebugBuild();
    public static Boolean DEBUG_ON_TEST_DEVICES = true; // enable debug on test devices
    // add pattern to avoid logging non developer stuff from trace to java lang...
    public static Pattern callerBreakerReg = Pattern.compile("^(com.android|android|dalvik|java[.]lang[.]reflect)([.$]|$).*");
    /**
     * Number of frames above the caller that getMessage lists before the location, outermost
     * first, as "Class.method[]>"; used only when prefixCallLocation is true, and 0 lists none.
     */
    public static int maxParrentCallers = 0;
    /**
     * When true, prefix-layout messages start with one '|' per frame below the caller, followed by
     * '+'.
     */
    public static boolean indent = true;
    public static String TAG = "Debug";
    /**
     * Text put before every formatted line, including clear() and printCallers output.
     */
    public static String MSG_PREF = "";

    public static boolean isDebugBuild = false;
    public static boolean isTestDevice = false;

    /**
     * When true, every logging method and printCallers stays silent on the thread whose id is 1.
     */
    static boolean onlyNonUiThread = false;

    /**
     * Picks between the location-first layout and a padded message followed by "|
     * Class.method(File:line)"; activate overwrites it from a string resource.
     */
    static boolean prefixCallLocation = true;
    /**
     * Throws Error on a null context. DEBUG is only raised here, never lowered. TAG is replaced by
     * the app label only when it is null or empty, so the default "Debug" stays. The closing
     * clear() prints only if DEBUG ended up true.
     */
    public static void activate(Context context) {
        if(context == null)
            throw new Error();
        // read values
        isDebugBuild = isDebugBuild();
        isTestDevice = isTestDevice(context);
        if(DEBUG_ON_TEST_DEVICES && isTestDevice)
            DEBUG = true;
        // set values
        prefixCallLocation = "prefix".equals(context.getString(R.string.debug_call_location));
        if(TAG == null || TAG.length() == 0)
            TAG = getAppName(context);
        clear("debug activated with context="+ context + ", Log: DEBUG=" + DEBUG );
    }
    /**
     * Returns "?????" when the lookup throws, e.g. for an unknown package, and "???" when no
     * ApplicationInfo came back.
     */
    private static String getAppName(Context c){
        final PackageManager pm;
        final ApplicationInfo ai;
        try{
            pm = c.getPackageManager();
            ai = pm.getApplicationInfo(c.getPackageName(), 0);
        }catch(Throwable e){
            e.printStackTrace();
            return "?????";
        }
        return (String)(ai != null ? pm.getApplicationLabel(ai) : "???");
    }
    public static boolean isPrefixCallLocation() {
        return prefixCallLocation;
    }
    public static void setPrefixCallLocation(boolean prefixCallLocation) {
        D.prefixCallLocation = prefixCallLocation;
    }
    public static void v(){
        v(null);
    }
    public static void v(String s) {
        // Same gate as d, i, w and wtf: DEBUG must be non-null and true, and with onlyNonUiThread
        // set the thread id must be above 1.
        if (DEBUG != null && DEBUG && ( ! onlyNonUiThread || Thread.currentThread().getId() > 1 ) )
            Log.v(getTag(s),   getMessage(s));
    }
    public static void d(){
        d(null);
    }
    public static void d(String s) {
        if (DEBUG != null && DEBUG && (  ! onlyNonUiThread || Thread.currentThread().getId() > 1 ) )
            Log.d(getTag(s), getMessage(s));
    }

    public static void i(){
        i(null);
    }
    public static void i(String s) {
        if (DEBUG != null &&DEBUG && (  ! onlyNonUiThread || Thread.currentThread().getId() > 1 ) )
            Log.i(getTag(s), getMessage(s));
    }
    public static void w(){
        w(null);
    }
    public static void w(String s) {
        if (DEBUG != null && DEBUG && (  ! onlyNonUiThread || Thread.currentThread().getId() > 1 ) )
            Log.w(getTag(s), getMessage(s));
    }
    public static void w(String s, Throwable tr) {
        if (DEBUG != null && DEBUG && (  ! onlyNonUiThread || Thread.currentThread().getId() > 1 ) )
            Log.w(getTag(s), getMessage(s), tr);
    }
    public static void e(){
        e((String) null);
    }
    /**
     * Unlike the other levels, errors skip the DEBUG check and are logged even when debugging is
     * off; only the thread filter applies.
     */
    public static void e(String s) {
        if (  ! onlyNonUiThread || Thread.currentThread().getId() > 1 ) {
            Log.e(getTag(s), getMessage(s));
        }
    }
    /**
     * Logs with the throwable's own message, which may be null.
     */
    public static void e(Throwable tr) {
        e(tr.getMessage(), tr);
    }

    /**
     * Follows getCause until it is null or a throwable names itself as its cause; for A caused by
     * B with no further cause, returns B.
     */
    static Throwable getRootCause(Throwable tr){
        while(true){
            Throwable cause = tr.getCause();
            if(cause != null && tr != cause)
                tr = cause;
            else
                return tr;
        }
    }

    public static void e(String s, Throwable tr) {
        if ( ! onlyNonUiThread || Thread.currentThread().getId() > 1) {
            Log.e(getTag(s), getMessage(s), tr);
        }
    }
    public static void wtf(){
        wtf(null);
    }
    public static void wtf(String s) {
        if (DEBUG != null && DEBUG && (  ! onlyNonUiThread || Thread.currentThread().getId() > 1 ) ) {
            Log.wtf(getTag(s), getMessage(s));
        }
    }
    /** Prints separator lines followed by the message */
    public static void clear(String s){
        // Five "-" lines at error level set the message apart; nothing is printed while DEBUG is
        // off.
        if (DEBUG != null && DEBUG) {
            for (int i = 0; i < 5; i++)
                Log.e(TAG, MSG_PREF + "-");
            Log.e(TAG, MSG_PREF + s);
        }
    }
    public static void printCallers(){
        // Up to 100 frames, with trailing framework frames trimmed.
        printCallers(100, false);
    }
    public static void printCallers(boolean fullPath){
        printCallers(100, fullPath);
    }
    public static void printCallers(int maxEntries){
        printCallers(maxEntries, false);
    }
    /**
     * c shows up to maxEntries frames from the caller with a note; oc also skips past the run of
     * frames in the caller's method; o shows only that one frame with its note.
     */
    public static void c(int maxEntries, String note) {
        printCallers(maxEntries, false, false, false, note);
    }
    public static void oc(int maxEntries, String note) {
        printCallers(maxEntries, false, false, true, note);
    }
    public static void o(String note) {
        printCallers(0, false, false, true, note);
    }
    /**
     * Starts one class run further out, leaving out the class that called in.
     */
    public static void printOutsideCallers(int maxEntries) {
        printCallers(maxEntries, false, true, false, null);
    }
    public static void printCallersFull(){
        printCallers(100, true);
    }
    public static void printCallers(int maxEntries, boolean fullPath) {
        printCallers(maxEntries, fullPath, false, false, null);
    }

    /**
     * Moves start forward while the frame keeps the same class name and returns the first index
     * with a different one; classes [A, A, B] from 0 give 2.
     */
    protected static int getNextClassIndex(StackTraceElement[] traces, String prevClassName, int start){
        for (; traces[start].getClassName().equals(prevClassName) ; start++ ); // find next different className
        return start;
    }
    /**
     * Same walk as getNextClassIndex, but compares method names.
     */
    protected static int getNextMethodIndex(StackTraceElement[] traces, String prevMethodName, int start){
        for (; traces[start].getMethodName().equals(prevMethodName) ; start++ );// find next different method
        return start;
    }
    private static StackTraceElement[] getStackTrace(){
        Thread currentThread = Thread.currentThread();
        return currentThread.getStackTrace();
    }
    public static void printCallers(int maxEntries, boolean fullPath, boolean skipFirstCaller, boolean byMethodInd, String note) {
        if (DEBUG != null && DEBUG)
            if (!onlyNonUiThread || Thread.currentThread().getId() > 1) { // do not print for ui
                // get thread prefix
                String threadPref = getThreadPrefix();
                StackTraceElement[] traces = getStackTrace();

                // A negative maxEntries means no limit.
                int maxCallers = maxEntries < 0 ? Integer.MAX_VALUE : maxEntries;
                // Three runs of same-class frames are passed over from the top of the trace, so i
                // ends on the first frame of the fourth distinct class run.
                int i1 = getNextClassIndex(traces, traces[0].getClassName(), 0);
                int i = getNextClassIndex(traces, traces[i1].getClassName(), i1);
                i = getNextClassIndex(traces, traces[i].getClassName(), i);

                if (skipFirstCaller)
                    i = getNextClassIndex(traces, traces[i].getClassName(), i);
                if (byMethodInd)
                    i = getNextMethodIndex(traces, traces[i].getMethodName(), i);
                // i0 is the exclusive end of the window: with i = 4, maxEntries = 3 and 30 frames
                // it is 8, showing frames 4 to 7, while maxEntries = 0 shows only frame i; the
                // long cast keeps Integer.MAX_VALUE + i from overflowing.
                int i0 = (int) Math.min(traces.length, (long) maxCallers + i + 1);

                // drop trailing framework frames
                if (!fullPath) {
                    // Pulls i0 back past trailing frames matching callerBreakerReg (com.android,
                    // android, dalvik or java.lang.reflect followed by '.', '$' or the end, so
                    // "android.os.Handler" matches but "androidx.core.Foo" does not), while always
                    // keeping frame i.
                    for (; i0 > i + 1 && callerBreakerReg.matcher(traces[i0 - 1].getClassName()).matches(); i0--) ;
                }
                // logit
                for (int i2 = traces.length - 1; i2 >= 0; i2--) {
                    // Frames are visited from the outermost inward, so the window prints outermost
                    // first and ends with frame i, logged at debug level with the note; the other
                    // window frames go out at verbose.
                    if (prefixCallLocation) {
                        String msgStr = MSG_PREF + threadPref + getMessage("", traces[i2], traces.length - 1 - i2);
                        if (i2 == i && note != null)
                            msgStr += note;
                        if (i2 >= i && i2 <= i0 - 1)
                            if (i2 == i)
                                Log.d(TAG, msgStr);
                            else
                                Log.v(TAG, msgStr);
                    } else {
                        // In this layout every frame of the trace is logged at verbose, inside the
                        // window or not; the window only decides where the note goes, framework
                        // classes get a '*', and Class.method is padded to 60 columns.
                        String methodName = traces[i2].getMethodName(), className = traces[i2].getClassName();
                        methodName = String.format("%1$-60s", className.substring(className.lastIndexOf(".") + 1) + "." + methodName);
                        String msgStr = MSG_PREF + threadPref + getMessage(methodName + " (" + className + (callerBreakerReg.matcher(className).matches() ? "*" : "") + ")",
                                traces[i2], traces.length - 1 - i2);
                        if (i2 >= i && i2 <= i0 - 1 && i2 == i && note != null)
                            msgStr += note;
                        Log.v(TAG, msgStr);
                    }
                }
            }
    }

    /**
     * Ignores its argument and always returns TAG.
     */
    private static String getTag(String msg){
        return TAG;
    }
    /**
     * Text after the last '.', so "com.zalvotec.debug.D" gives "D" and a name without dots comes
     * back whole.
     */
    static String getShortClassName(String name){
        return name.substring(name.lastIndexOf(".") + 1);
    }

    ///-------------------- UTILS --------------------------
    private static String getThreadPrefix(){
        // Builds a 33-column marker: "U<id>T" on the main looper's thread and "B<id>T" elsewhere,
        // padded to 8, then the thread name padded or cut to 25; the fallback keeps the same
        // width.
        try{
            Thread thread = Thread.currentThread();
            String threadName = "B" + thread.getId() + "T";
            if(Looper.myLooper() == Looper.getMainLooper())
                threadName = "U" + thread.getId() + "T";
            threadName = rpad(threadName, 8);
            String tName = thread.getName();
            return threadName + rpad(tName, 25);
        }catch(Throwable tr){
            return rpad("?",33);
        }
    }
    /**Get message as string, prefixed with thread info and the caller location
     * @param s info
     */
    private static String getMessage(String s){
        String threadPref = getThreadPrefix();
        StackTraceElement[] traces = getStackTrace();

        //----------get caller classNames and methods names list
        List<StackTraceElement> parent = new ArrayList<>();
        // skip the frames of D itself
        int caller = 0;
        // Scans from the outermost frame inward for the first frame whose short class name is
        // exactly "D", so caller is the frame just past it, the code that called into D; inner
        // classes such as D$X do not match, and with no D frame caller stays 0.
        for(int i = traces.length-1;i>=0;i--){
            String callerName = traces[i].getClassName();
            if("D".equals(getShortClassName(callerName))){
                caller = i + 1;
                break;
            }
        }
        StackTraceElement currentEntry = caller < traces.length ? traces[caller] : null;
        int count = 0;
        // Takes up to maxParrentCallers frames above the caller; none are taken when
        // prefixCallLocation is off or the limit is 0.
        for(int i = caller + 1; i<traces.length;i++){
            StackTraceElement e = traces[i];
            if(count < maxParrentCallers && prefixCallLocation) {
                parent.add(e);
                count ++;
            }else{
                break;
            }
        }

        // Appends them outermost first, so the chain reads toward the caller.
        for(int i = parent.size()-1; i >=0; i--){
            StackTraceElement e = parent.get(i);
            String methodName = e.getMethodName();
            threadPref += getShortClassName(e.getClassName()) + "." + methodName + "[]>";
        }

        // The depth traces.length - 1 - caller counts the frames below the caller; with 12 frames
        // and caller 4 it is 7, giving "|||||||+".
        return MSG_PREF + threadPref + getMessage(s, currentEntry, traces.length-1-caller);
    }

    /** Formats the message together with the caller location
     * @param msg log message
     * @param currentEntry current caller location
     * @param callLevel depth of the call, used for indentation
     */
    private static String getMessage(String msg, StackTraceElement currentEntry, int callLevel){
        // current entry information
        String callerName = getShortClassName(currentEntry.getClassName());
        String inlinedClass = null;
        // A '$' splits the short name: "Browser$1" reports class Browser and, in prefix layout,
        // "[inline class: $1]".
        int idx$ = callerName.indexOf("$");
        if(idx$ > -1) {
            inlinedClass = callerName.substring(idx$+1);
            callerName = callerName.substring(0,idx$);
        }

        String methodName = currentEntry.getMethodName();
        int lineNumber = currentEntry.getLineNumber();

        if(prefixCallLocation ) {
            // Only the prefix layout rewrites "=float " to "=float, ".
            if(msg != null)
                msg = msg.replaceAll("=float ", "=float, ");
            return getIndentation(callLevel) + "." + methodName + "(" + callerName + ".java:" + lineNumber + ") " +
                    (inlinedClass != null ? "[inline class: $" + inlinedClass + "] " : "") +
                    (msg == null ? "" : msg);
        }else {
            // message padded to a column, followed by the location
            int colSizeStrging = 200;
            // Messages are padded, and cut, to 200 columns; for a multi-line message the width
            // grows by 8 plus the index of its last newline, so the text up to that newline
            // survives, plus 208 more characters.
            if (msg != null && msg.lastIndexOf('\n') != -1)
                colSizeStrging += 8 + msg.lastIndexOf('\n'); // widen for multi-line messages
            return rpad(msg, colSizeStrging)
                    + "| " + callerName + "." + methodName + "(" + callerName + ".java:" + lineNumber + ")";
        }
    }
    /**
     * Empty when indent is off.
     */
    private static String getIndentation(int callers){
        return indent ? repeat('|', callers) + "+" : "";
    }


    /**
     * repeat('|', 3) gives "|||".
     */
    public static String repeat(char charToRepeat, int length){
        char[] chars = new char[length];
        Arrays.fill(chars,  charToRepeat);
        return new String(chars);
    }
    /**
     * Pads with spaces to exactly n characters and cuts longer text to n; a null s is formatted as
     * "null".
     */
    private static String rpad(String s, int n){
        String ret = String.format("%1$-" + n + "s", s);
        return ret.length() > n ? ret.substring(0,n) : ret;
    }

    /**
     * Returns false as shown, which is the starting value of DEBUG and what activate stores in
     * isDebugBuild.
     */
    public static boolean isDebugBuild(){
        return false;
    }
// ---------------------------------------------- traces ----------------------------

    public static String getTrace() {
        return getTrace(1, null);
    }
    public static String getTrace(String prefix) {
        return getTrace(1, prefix);
    }
    /**
     * Starts at index 3 + increaseStartPos of the current trace, so larger values drop more of the
     * innermost frames.
     */
    public static String getTrace(int increaseStartPos, String prefix) {
        return getTrace(getStackTrace(), 2 + 1 + increaseStartPos, prefix);
    }
    public static String getTrace(StackTraceElement[] traces) {
        return getTrace(traces, 0, null);
    }
    public static String getTrace(StackTraceElement[] traces, int startPos, String prefix) {
        int traceCount = traces.length;
        if(callerBreakerReg != null)
            for (;traceCount > 0 && callerBreakerReg.matcher(traces[traceCount - 1].getClassName()).matches();
                 traceCount--);
        StringBuilder b = new StringBuilder();
        for (int ti = startPos; ti < traceCount; ti++) {
            StackTraceElement tr = traces[ti];
            String curr = tr.getClassName();
            curr = unprefix(curr, prefix);
            if (ti > startPos)
                b.append(", ");
            b.append(curr + "." + tr.getMethodName() + "():" + tr.getLineNumber());
        }
        return b.toString();
    }

    /** Device and Android version info as "device=.../..., v=.../..." */
    public static String getStandardInfo(){
        return appendStandardInfo(new StringBuilder()).toString();
    }
    /** Appends the device details and the Android version */
    public static StringBuilder appendStandardInfo(StringBuilder b){
                        // Appends "device=MANUFACTURER/BRAND/MODEL/PRODUCT/DEVICE,
                        // v=RELEASE/SDK_INT" from the Build fields to b in place.
                        b.append("device=");
                        b.append(android.os.Build.MANUFACTURER).append('/');
                        b.append(android.os.Build.BRAND).append('/');
                        b.append(android.os.Build.MODEL).append('/');
                        b.append(android.os.Build.PRODUCT).append('/');
                        b.append(android.os.Build.DEVICE);
                        b.append(", v=");
                        b.append(android.os.Build.VERSION.RELEASE).append('/');
            b.append(android.os.Build.VERSION.SDK_INT);
        return b;
    }

    /**
     * When the model already begins with the manufacturer (case-sensitive), only the model is
     * used; otherwise manufacturer "acme" and model "X1" give "Acme X1".
     */
    public static String _getDeviceName() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return _capitalize(model);
        } else {
            return _capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Null or empty gives ""; only the first character is upper-cased and the rest stays as it is.
     */
    protected static String _capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first))
            return s;
        else
            return Character.toUpperCase(first) + s.substring(1);
    }

    /**
     * Appends sep, then "message@trace" or "[null]"; anything thrown meanwhile is appended as
     * "####" plus its message instead of propagating.
     */
    public static void appendShortError(StringBuilder b, String sep, Throwable t) {
        try {
            b.append(sep);
            if (t != null) {
                b.append(t.getMessage()).append('@');
                b.append(getTrace(t.getStackTrace()));
            } else {
                b.append("[null]");
            }
        }
        catch (Throwable tt) {
            b.append("####" + tt.getMessage());
        }
    }
    /**
     * Class names match by suffix and method names exactly; a pos at or past the end, or a null
     * entry or name, gives false.
     */
    public static boolean traceEntryMatches(StackTraceElement[] traces, int pos, String className, String methodName) {
        return pos < traces.length && traces[pos] != null &&
                traces[pos].getClassName() != null && traces[pos].getClassName().endsWith(className) &&
                traces[pos].getMethodName() != null && traces[pos].getMethodName().equals(methodName);
    }

    /**
     * Returns name unchanged when prefix is null or does not begin it.
     */
    protected static String unprefix(String name, String prefix) {
        if (prefix != null && name.startsWith(prefix))
            return name.substring(prefix.length());
        else
            return name;
    }

    public static String getExceptionInfo(Throwable t){
        return getExceptionInfo(t, true);
    }
    /** Write exception as text with stack and
     * optionally the standard device info */
    public static String getExceptionInfo(Throwable t, boolean md5){
        return getExceptionInfo(t, null, md5);
    }
    public static String getExceptionInfo(Throwable t, String a1){
        return getExceptionInfo(t, a1, true);
    }

    /**
     * Produces: Class "message" at trace. When md5 is true, " [device info | a1]" follows, with a1
     * left out if null. A failure while building is appended after "##", and a null t gives
     * "[null]".
     */
    public static String getExceptionInfo(Throwable t, String a1, boolean md5){
        if(t == null)
            return "[null]";
        else{
            StringBuilder sb = new StringBuilder();
            try {
                sb.append(t.getClass().getName());
                sb.append(" \"" + t.getMessage() + "\"");
                sb.append(" at "); sb.append(getTrace(t.getStackTrace()));
                if(md5) {
                    sb.append(" [");
                    appendStandardInfo(sb);
                    if (a1 != null) {
                        sb.append(" | ");
                        sb.append(a1);
                    }
                    sb.append(']');
                }
            }catch(Throwable tr) {
                appendShortError(sb, "##", tr);
            }
            return sb.toString();
        }
    }
    /**
     * Logs the message of e and then of each cause in turn, outermost first, then prints the stack
     * trace of the innermost cause, since e ends on it.
     */
    public static void debugError(Throwable e){
        e("e="+e.getMessage());
        Throwable next = e.getCause();
        while(next != null){
            e = next;
            next = e.getCause();
            e("e="+e.getMessage());
        }
        e.printStackTrace();
    }


// ---------------------------------------------- benchmarking ----------------------------

    private static HashMap<String, Long> benchmarkStartMap;
    /** Starts a benchmark and logs the start; end it with {@link #endBenchmark(String, float)} */
    public static void startBenchmark(String procName){
        startBenchmark(procName, true);
    }

    /** Starts a benchmark, logging the start if requested */
    public static void startBenchmark(String procName, boolean log){
        // The map is created on first use and is shared by name across all callers.
        if(benchmarkStartMap == null)
            benchmarkStartMap = new HashMap<>();
        // A second start for a name still running only warns and keeps the first start time.
        if(benchmarkStartMap.containsKey(procName)){
            w("Error: benchmark " + procName + " already started");
            return;
        }
        benchmarkStartMap.put(procName, System.currentTimeMillis());
        if(log)
            i("benchmark " + procName + " started");
    }
    public static float endBenchmark(String procName){
        return endBenchmark(procName, 0);
    }
    /** Returns benchmark time in seconds */
    public static float endBenchmark(String procName, float logLimitSeconds){
        // A missing map or name logs an error and returns 0. Otherwise the entry is removed so the
        // name can start again. A start at 1000 ms and an end at 3500 ms give 2.5 s, logged when
        // at least logLimitSeconds; the default of 0 logs every end.
        Long time0 = benchmarkStartMap == null ? null : benchmarkStartMap.get(procName);
        if(time0 == null){
            e("Error: benchmark " + procName + " not started");
            return 0;
        }
        long time1 = System.currentTimeMillis();
        float seconds = (float)(time1-time0)/1000;
        benchmarkStartMap.remove(procName);
        if(seconds >= logLimitSeconds)
            i("benchmark " + procName + " ended after " + seconds + "s");
        return seconds;
    }

// ---------------------------------------------- android identification ----------------------------
    public static String getAndroidId(@NonNull Context c){
        return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Upper-case hex MD5 of the Android ID, the form isTestDevice compares against.
     */
    public static String getMd5AndroidId(@NonNull Context c){
        return md5(getAndroidId(c)).toUpperCase();
    }
    /** convert string to md5 and than hex string */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            digest.update(s.getBytes());
            byte md[] = digest.digest();
            // convert the byte to hex format
            StringBuffer sbf = new StringBuffer();
            for (int i = 0; i < md.length; i++) {
                // Masking with 0xff maps a negative byte into 0-255, and the loop left-pads to two
                // digits, so byte 0x0A gives "0a" and 16 digest bytes give 32 characters.
                String hex = Integer.toHexString(0xff & md[i]);
                for (;hex.length()<2;hex = '0' + hex);
                sbf.append(hex);
            }
            return sbf.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable.
        return "";
    }
    /** return true if the md5 of this device's android id is listed in the test_devices resource */
    public static boolean isTestDevice(@NonNull Context c){
        // The match is exact and case-sensitive, so test_devices entries must be upper-case hex.
        String deviceMd5 = getMd5AndroidId(c);
        String[] devList = c.getResources().getStringArray(R.array.test_devices);
        if(devList != null)
            for(String testDev : devList)
                if(testDev.equals(deviceMd5))
                    return true;
        return false;
    }
}
