package org.cocos2dx.plugin;

import android.util.Log;

/**
 * Stand-in for the cocos2d-x plug-in host's IAPWrapper: hands a payment result to the game, here by
 * logging "code message" under its tag.
 */
public class IAPWrapper {
	public static void onPayResult(InterfaceIAP obj, int ret, String msg) {
		Log.d("IAPWrapper", ret + " " + msg);
	}
}
