package com.solvelin.system;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.appsupport.helper.OH;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lightweight synchronized object pool
 */
// TODO: calculate effectiveness (how multiple threads influence speed, maybe put a limit of maximum number of objects in the pool)
@SuppressWarnings("unused")
public final class ObjectPool<T> {

	/**
	 * The list is also the lock; every access to it is inside synchronized(pool).
	 */
	@NonNull
	private final List<T> pool;
	/**
	 * Null only through the Collection constructor. Then borrowObject throws once the prebuilt
	 * objects are used up.
	 */
	@Nullable
	private ObjectPoolFactory<T> factory;

	public interface ObjectPoolFactory<T> {
		@NonNull
		T create();
	}

	public ObjectPool(@NonNull ObjectPoolFactory<T> factory) {
		this.factory = factory;
		this.pool = new ArrayList<>();
	}

	public ObjectPool(@NonNull ObjectPoolFactory<T> factory, @IntRange(from=0) long precreateListOfThisSize) {
		this.factory = factory;
		this.pool = new ArrayList<>();

		for(long i = 0; i < precreateListOfThisSize; i++)
			pool.add(factory.create());
	}

	public ObjectPool(Collection<? extends T> prebuiltContainer) {
		this(null, prebuiltContainer);
	}

	private ObjectPool(@Nullable ObjectPoolFactory<T> factory, @NonNull Collection<? extends T> prebuiltContainer) {
		this.factory = factory;
		pool = new ArrayList<>(prebuiltContainer);
	}

	/**
	 * Returns a free object. If none exists, creates one.
	 * If no factory was provided or factory returns null => exception
	 */
	@NonNull
	public T borrowObject() {
		T object;

		synchronized (pool) {
			// Takes from the end, so the most recently returned object is reused first and no
			// elements shift.
			object = pool.size() > 0 ? pool.remove(pool.size() - 1) : null;
		}

		// The factory runs outside the lock, so concurrent borrowers may each create an object. A
		// null stored in a prebuilt collection is treated as empty.
		if (object == null)
			if (factory != null) {
				object = factory.create();
				if (object == null)
					throw new IllegalStateException("Factory created a null object");
			} else
				throw new IllegalStateException("No more objects to borrow, and no factory to create more");

		return object;
	}

	/**
	 * Neither duplicates nor origin are checked. An object returned twice can be handed out twice.
	 */
	public void returnObject(@NonNull T object) {
		synchronized (pool) {
			pool.add(object);
		}
	}


	public void clear() {
		synchronized (pool) {
			pool.clear();
		}
	}

	protected String __d() {
		synchronized (pool) {
			StringBuilder sb = new StringBuilder();
			for (T o : pool) {
				if (sb.length() > 0)
					sb.append(',');
				sb.append(OH.identity(o));
			}
			return sb.toString();
		}
	}

}
