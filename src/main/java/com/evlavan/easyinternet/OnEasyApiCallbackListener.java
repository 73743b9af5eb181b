/*
 * Receives the result of executeInBackground on the main thread, once per call.
 */
package com.evlavan.easyinternet;

public interface OnEasyApiCallbackListener {

	void onDone(EasyResponseObject response);
}
