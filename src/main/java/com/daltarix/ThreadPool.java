package com.daltarix;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs jobs on background threads and tells each job's listener when it is done.
 */
public class ThreadPool {
	private static final int CORE_POOL_SIZE = 4;
	private static final int MAX_POOL_SIZE = 8;
	private static final int KEEP_ALIVE_TIME = 10; // 10 seconds

	/**
	 * Handed to each running job.
	 */
	public interface JobContext {
	}

	public interface Job<T> {
		public T run(JobContext jc);
	}

	private final Executor mExecutor;

	public ThreadPool() {
		// the queue is unbounded, so no more than the core threads ever run
		mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
				KEEP_ALIVE_TIME, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory(
						"thread-pool",
						android.os.Process.THREAD_PRIORITY_BACKGROUND));
	}

	/**
	 * The listener may be null.
	 */
	public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
		Worker<T> w = new Worker<T>(job, listener);
		mExecutor.execute(w);
		return w;
	}

	private static class Worker<T> implements Runnable, Future<T>, JobContext {
		private final Job<T> mJob;
		private final FutureListener<T> mListener;
		private boolean mIsDone;
		private T mResult;

		Worker(Job<T> job, FutureListener<T> listener) {
			mJob = job;
			mListener = listener;
		}

		@Override
		public void run() {
			T result = null;
			try {
				result = mJob.run(this);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			synchronized (this) {
				mResult = result;
				mIsDone = true;
				notifyAll();
			}
			if (mListener != null) {
				mListener.onFutureDone(this);
			}
		}

		@Override
		public synchronized T get() {
			while (!mIsDone) {
				try {
					wait();
				} catch (InterruptedException ex) {
					// keep waiting
				}
			}
			return mResult;
		}
	}
}
