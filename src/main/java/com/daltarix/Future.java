package com.daltarix;

/**
 * Result of a job submitted to ThreadPool, handed to its FutureListener when the job is done.
 */
public interface Future<T> {
	/**
	 * Waits until the job is done and returns what it returned.
	 */
	public T get();
}
