/*
 * Result callback: success passes an untyped Object that the receiver must cast, and error gives
 * no detail.
 */
package com.drabevan.hc.callback;

public interface ModelManagerListener {
	public void onSuccess(Object object);

	public void onError();
}
