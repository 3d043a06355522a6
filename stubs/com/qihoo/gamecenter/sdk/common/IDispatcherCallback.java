package com.qihoo.gamecenter.sdk.common;

/**
 * Stand-in for the game SDK's callback type: receives a screen's answer as JSON.
 */
public interface IDispatcherCallback {
	void onFinished(String data);
}
