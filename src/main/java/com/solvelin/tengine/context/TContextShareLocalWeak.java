package com.solvelin.tengine.context;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.appsupport.helper.OH;

import java.lang.ref.WeakReference;

/**
 *
 * Use when you want values in map to be Garbage collected
 *
 *  - A map of (TContextShare -> Value), where values are held by WeakReference
 *  - In other ways, same as TContextShareLocal. Check its docs.
 *
 * WARNING: values must be strongly referenced by the user, otherwise they will get collected by GC
 *
 */
public class TContextShareLocalWeak<T>
{
	// MARK: -
	// =======================================================

	protected TContextShareLocal<WeakReference<T>> locals = new TContextShareLocal<WeakReference<T>>() {
		@Nullable
		@Override
		protected WeakReference<T> initialValue() {
			// The first read for a share stores a weak reference to this class's initialValue(). A
			// null initial value stores null, which is asked for again on the next read.
			return TContextShareLocalWeak.this._reference(TContextShareLocalWeak.this.initialValue());
		}
	};


	// MARK: - INIT
	// =======================================================

	protected @Nullable T initialValue() { return null; }

	public TContextShareLocalWeak() { this(null); }

	public TContextShareLocalWeak(T v) {
	}


	// MARK: - VALUES
	// =======================================================

	// MARK: -

	public WeakReference<T> getReference() {
		// May be null, or may hold an already cleared referent.
		return locals.get();
	}

	/**
	 * Returns value-reference.get()-ed for current TContextShare, or NULL, which might reflect either:
	 * - value does not exist for this Share
	 * - value exists, but it's empty (GC) for this Share
	 */
	public T get() {
		return _dereference(locals.get());
	}

	/**
	 * Returns value-reference.get()-ed for particular TContextShare, or NULL, which might reflect either:
	 * - value does not exist for this Share
	 * - value exists, but it's empty (GC) for this Share
	 */
	public T get(@NonNull TContextShare contextShare) {
		return _dereference(locals.get(contextShare));
	}


	/**
	 * Sets value for current TContextShare.
	 */
	public void set(@Nullable T value) {
		// Null stores a null reference, which later reads treat as missing.
		locals.set(_reference(value));
	}

	/**
	 * Sets value for particular TContextShare.
	 */
	public void set(@NonNull TContextShare contextShare, @Nullable T value) {
		locals.set(contextShare, _reference(value));
	}


	/**
	 * Returns true if locals contain particular TContextShare.
	 * Note that returning true does not mean the reference value is not Garbage Collected-ed,
	 * so you may want a further check
	 */
	public boolean contains(@NonNull TContextShare contextShare) {
		return locals.contains(contextShare);
	}


	// MARK: -
	// =======================================================

	/**
	 * Runs for every stored value, dereferenced, in its shareable context.
	 */
	public void runInAllShareableContextsUsync(@NonNull final TContextShareLocal.ValueRunnable<T> runnable)
	{
		locals.runInAllShareableContextsUsync(new TContextShareLocal.ValueRunnable<WeakReference<T>>() {
			@Override
			public void run(@NonNull TContextShare share, WeakReference<T> value) {
				// Receives null if the value was collected before the runnable ran.
				runnable.run(share, _dereference(value));
			}
		});
	}

	// MARK: - PROTECTED
	// =======================================================

	protected T _dereference(@Nullable WeakReference<T> ref) {
		return ref != null ? ref.get() : null;
	}

	protected WeakReference<T> _reference(@Nullable T value) {
		return value != null ? new WeakReference<>(value) : null;
	}

	// MARK: - OBJECT
	// =======================================================

	public String toString() {   // NOEX
		// Counts entries whose referents may already be collected.
		return OH.format(this, "%d", locals.values.size());
	}


} // class TContextShareLocalWeak
