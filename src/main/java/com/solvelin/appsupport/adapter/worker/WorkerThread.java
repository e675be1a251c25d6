package com.solvelin.appsupport.adapter.worker;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/** A named thread that runs the added tasks one by one, in the order they were added. */
public class WorkerThread extends Thread {
	private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
	private volatile boolean shutdown = false;

	public WorkerThread(@NonNull String name) {
		super(name);
	}

	public void addTask(@NonNull Runnable task) {
		tasks.add(task);
	}

	/** Removes a task that has not started yet; returns false if it was not queued. */
	public boolean removeTask(Runnable task) {
		return tasks.remove(task);
	}

	/** Stops the thread; tasks still queued are dropped, a running task finishes. */
	public void shutdown() {
		shutdown = true;
		tasks.clear();
		interrupt();
	}

	@Override
	public void run() {
		while (!shutdown) {
			Runnable task;
			try {
				task = tasks.take();
			} catch (InterruptedException e) {
				continue;
			}
			try {
				task.run();
			} catch (Throwable t) {
				// a failing task must not stop the tasks queued after it
				Log.e(getName(), "task failed", t);
			}
		}
	}
}
