package cn.evledex.common.threadpool.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * A task of the shared thread pool. The pool grows as needed, so start() runs the task at once
 * and no task waits behind a long one: a cancel can always reach a running transfer.
 */
public abstract class ThreadTaskObject implements Runnable {

	private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable);
			thread.setDaemon(true);
			return thread;
		}
	});

	private volatile Future<?> future = null;

	public ThreadTaskObject() {
	}

	/**
	 * priority and name label the task; the pool runs every task at once whatever they are.
	 */
	public ThreadTaskObject(int priority, String name) {
	}

	/**
	 * The task's work; a task that has none does nothing.
	 */
	@Override
	public void run() {
	}

	public void start() {
		future = pool.submit(this);
	}

	/**
	 * Drops the task if it has not run yet; a running task is left to finish.
	 */
	public void cancel() {
		if (future != null) {
			future.cancel(false);
		}
	}
}
