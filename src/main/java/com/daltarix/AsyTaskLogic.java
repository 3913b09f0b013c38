/*
 * Lazily creates one shared instance that owns a single ThreadPool and passes each job and its
 * listener to that pool, returning the pool's Future.
 */
package com.daltarix;

public final class AsyTaskLogic {
	private static AsyTaskLogic instance = null;
	private ThreadPool mThreadPool;

	public static synchronized AsyTaskLogic getInstance() {
		if (instance == null) {
			instance = new AsyTaskLogic();
		}
		return instance;
	}

	private AsyTaskLogic() {
		mThreadPool = new ThreadPool();
	}

	public Future addTask(ThreadPool.Job job, FutureListener listener) {
		return mThreadPool.submit(job, listener);
	}

}
