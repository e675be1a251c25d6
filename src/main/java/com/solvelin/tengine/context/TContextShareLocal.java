package com.solvelin.tengine.context;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.renderer.TRenderer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 *
 * A map of (TContextShare -> Value)
 * Can be used for having e.g. different texture object names for different Shared Context (TRenderer),
 * or having different local values per TRenderer.
 *
 */
public class TContextShareLocal<T> implements Iterable<T>, Serializable
{
    // MARK: -
    // =======================================================
	private static final long serialVersionUID = 100624469459975535L;

    // MARK: -
    // =======================================================

    protected transient WeakHashMap<TContextShare, T> values;

    /**
     * This same object is stored for every share that first reads without a value. A mutable value
     * therefore ends up shared unless initialValue() is overridden to create a new one.
     */
    private  T initValue;


    // MARK: -
    // =======================================================

    public interface ValueRunnable<T> {
        void run(@NonNull TContextShare tcs, T value);
    }
    // MARK: - INIT

    public TContextShareLocal()
    {
    	this(null);
    }

    public TContextShareLocal(@Nullable T initValue)
    {
        // Called here and from readObject, so values exists on both paths.
        _initTransients();
        this.initValue = initValue;
    }




    // MARK: - VALUES
    // =======================================================


    // MARK: - Get

    protected @Nullable T initialValue() { return initValue; }  // Override for a different initial value

    public T get()
    {
        return get(TEgl.contextShare());
    }

    /** Returns the value for the share, creating it with initialValue() if missing */
    public T get(@NonNull TContextShare contextShare)
    {
        synchronized(this) { // WeakHashMap changes its structure even on get, so every access is locked
            T ret = values.get(contextShare);
            // A stored null counts as missing, so initialValue() runs again on the next get.
            if(ret == null) {
                ret = initialValue();
                values.put(contextShare, ret);
            }
            return ret;
        }
    }

    public void set(@NonNull T value)
    {
        set(TEgl.contextShare(), value);
    }

    public void set(@NonNull TContextShare contextShare, T value)
    {
        synchronized(this) { values.put(contextShare, value); }
    }


    // MARK: -

    public T remove()
    {
        return remove(TEgl.contextShare());
    }

    public T remove(@NonNull TContextShare contextShare)
    {
        synchronized(this) { return values.remove(contextShare); }
    }


    /** Remove all values in ALL shared contexts */
    public void removeAll()
    {
        synchronized(this) { values.clear(); }
    }

    // MARK: -
    // =======================================================

    public boolean contains(@NonNull TContextShare contextShare)
    {
        synchronized(this) { return values.containsKey(contextShare); }
    }


    // MARK: -
    // =======================================================

    public int count()
    {
        synchronized(this) { return values.size(); }
    }

    // MARK: -
    // =======================================================

    /**
     * Runs for every stored value: directly when its share is the current one,
     * otherwise scheduled on the renderer of that share.
     */
    public void runInAllShareableContextsUsync(@NonNull final ValueRunnable<T> runnable)
    {
        // The Runnable holds the share and value strongly, which keeps them out of the weak map's
        // reach until it runs.
        Map<TContextShare, T> copy;
        synchronized(this) { copy = new HashMap<>(values); }
        for(Map.Entry<TContextShare, T> pair : copy.entrySet()) {
            final TContextShare tc = pair.getKey();
            final T value = pair.getValue();
            // Identity check: the current share's entry runs right away on this thread. The others
            // are queued on their renderer and skipped if that share has none.
            if (tc == TEgl.contextShareIfAny()) {
                runnable.run(tc, value);
                continue;
            }

            TRenderer renderer = TRenderer.get(tc);
            if(renderer == null)
                continue;
            renderer.scheduleRunnable(new Runnable() {
                @Override
                public void run() {
                    // run only if the renderer's current share is still the entry's share
                    TContextShare currentShare = TEgl.contextShareIfAny();
                    if(currentShare == tc)
                        runnable.run(tc, value);
                }
            });
        }
    }


    public Set<TContextShare> getContextShares()
    {
        // A live key view: later map changes show through it.
        return values.keySet();
    }


    // MARK: -
    // =======================================================

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
	{
		stream.defaultReadObject();
		_initTransients();
	}

    /**
     * values is transient, so per-share values do not survive serialization; only initValue does.
     */
    private void _initTransients()
    {
        // transients
        values = new WeakHashMap<>();
    }

    // MARK: - OBJECT
    // =======================================================

    public String toString()
    {   // NOEX
        return OH.format(this, "%s", values.values());
    }

    @Override
    public Iterator<T> iterator() {
        return values.values().iterator();
    }

} // class TContextShareLocal
