package org.cocos2dx.plugin;

import android.util.Log;

/**
 * Stand-in for the cocos2d-x plug-in host's UserWrapper: hands a user result to the game, here by
 * logging "code message" under its tag.
 */
public class UserWrapper {
	public static void onActionResult(InterfaceUser obj, int ret, String msg) {
		Log.d("UserWrapper", ret + " " + msg);
	}
}
