/*
 * Groups TContext objects whose EGL contexts share GL objects, holding each member by weak
 * reference so membership does not keep a context alive. TContext adds itself at the end of
 * construction. When TContext creates a new EGL context, it asks getAnyTContext for a live member
 * to share with, and that lookup also prunes references whose contexts were collected. Each
 * instance gets a unique id from a static counter, which serves as its hash code.
 */
package com.solvelin.tengine.context;

import android.support.annotation.NonNull;

import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.gl.XEGLH;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLContext;

/**
 *
 * Groups TContexts which share same resources.
 *
 */

public class TContextShare
{
    // MARK: -
    // =======================================================

    // next unique id
    private static AtomicInteger nextUniqueId = new AtomicInteger(1);

    // MARK: -
    // =======================================================

    private int uniqueId;

    /**
     * WeakReference does not override equals, so adding the same context twice keeps two entries.
     */
    @NonNull private final HashSet<WeakReference<TContext>> contextRefs = new HashSet<>();

    // MARK: - INIT
    // =======================================================
    public TContextShare()
    {
        // getAndIncrement makes ids unique across threads, starting at 1.
        uniqueId = nextUniqueId.getAndIncrement();
    }

    // MARK: -
    // =======================================================

    public void add(@NonNull TContext context)
    {
        // add, getAnyTContext and toString all lock on the set itself, so changes and iteration
        // never overlap.
        synchronized(contextRefs) {
            contextRefs.add(new WeakReference<>(context));
        }
    }

    public TContext getAnyTContext()
    {
        synchronized(contextRefs) {
            Iterator<WeakReference<TContext>> it = contextRefs.iterator();
            while(it.hasNext()) {
                TContext ret = null;
                WeakReference<TContext> contextRef = it.next();
                if (contextRef != null) {
                    ret = contextRef.get();
                }

                // Returns the first live context in HashSet order, which is unspecified, so any
                // live member may be picked; cleared entries met before it are removed through the
                // iterator, which is allowed during iteration.
                if(ret != null)
                    return ret;
                it.remove(); // drop collected references
            }
        }
        return null;
    }


    // MARK: - hashcode
    // =======================================================

    public int hashCode() { return uniqueId; }


    // MARK: - toString
    // =======================================================

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        EGLContext eglc;

        synchronized(contextRefs) {
            for(WeakReference<TContext> contextRef : contextRefs) {
                final TContext context = contextRef.get();
                if (sb.length() > 0)
                    sb.append(", ");
                // A cleared reference is printed as null rather than skipped, so the listing shows
                // every entry in the set.
                eglc = context != null ? context.getEGLContext() : null;
                sb.append(XEGLH.argo(eglc));
            }
        }
        StringBuilder argo = sb;
        return OH.format(this, "count=%d : %s", contextRefs.size(), argo);
    }

} // class TContextShare
