/*
 * Single-method callback that is handed a Future typed by its result.
 */
package com.daltarix;

public interface FutureListener<T> {
    public void onFutureDone(Future<T> future);
}
