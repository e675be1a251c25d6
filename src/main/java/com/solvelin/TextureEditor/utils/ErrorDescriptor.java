package com.solvelin.TextureEditor.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalvotec.debug.D;

/**
 * Formats a Throwable as one line of text: class name, quoted message, a short trace and, at top
 * level only, standard info, causes and tag.
 */
public class ErrorDescriptor {

    private static final String PACKAGE_PREFIX = "com.solvelin.TextureEditor.";

    /**
     * get string description of a Throwable, including a minimal trace, as well as previous exceptions
     */
    public static String getExceptionInfo(@Nullable Throwable t) {
        return getExceptionInfo(t, null);
    }

    /**
     * get string description of a Throwable, including a minimal trace, as well as previous exceptions
     */
    public static String getExceptionInfo(@Nullable Throwable t, @Nullable String tag) {
        return getExceptionInfo(t, tag, true);
    }


    /**
     * get string description of a Throwable, including a minimal trace and, if requested, previous exceptions
     */
    private static String getExceptionInfo(@Nullable Throwable t, @Nullable String tag, boolean includeStandardInfo) {
        // A null Throwable gives "[null]", the same marker appendShortError uses.
        if (t == null)
            return "[null]";
        StringBuilder s = new StringBuilder();
        try {
            s.append(t.getClass().getName());
            if (t.getMessage() != null) s.append(" \"").append(t.getMessage()).append("\"");
            s.append(" at ").append(getTrace(t.getStackTrace()));
            if (includeStandardInfo) {
                s.append(" [");
                D.appendStandardInfo(s);
                Throwable ti = t;
                // Each cause is formatted with includeStandardInfo false, so nested entries carry
                // no standard info, tag or cause list of their own. This loop alone walks the
                // whole chain.
                while ((ti = ti.getCause()) != null)
                    s.append(", cause=(").append(getExceptionInfo(ti, null, false)).append(")");
                if (tag != null) s.append(" | ").append(tag);
                s.append(']');
            }
        } catch (Throwable ex) {
            // A failure while formatting keeps the text built so far and adds "##" plus a short
            // description, so this method does not throw from formatting.
            appendShortError(s, "##", ex);
        }
        return s.toString();
    }


    /**
     * trace of the current thread, skipping its first 3 elements
     */
    public static String getTrace() {
        return getTrace(Thread.currentThread().getStackTrace(), 3);
    }

    private static String getTrace(@NonNull StackTraceElement[] trace) {
        return getTrace(trace, 0);
    }

    private static String getTrace(@NonNull StackTraceElement[] trace, int ignoreElem) {
        return D.getTrace(trace, ignoreElem, PACKAGE_PREFIX);
    }

    /**
     * Appends sep, then "message@trace" or "[null]". A failure inside becomes "####" plus its
     * message, so calling this from a catch block does not raise a second exception.
     */
    public static void appendShortError(@NonNull StringBuilder s, @NonNull String sep, @Nullable Throwable t) {
        try {
            s.append(sep);
            if (t != null)
                s.append(t.getMessage()).append('@').append(getTrace(t.getStackTrace()));
            else
                s.append("[null]");
        } catch (Throwable tf) {
            s.append("####").append(tf.getMessage());
        }
    }

}
