/*
 * Static helpers for the plug-in: debug and error logging under one tag, a short toast, and a
 * check that an active network is connected.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

public class CommonUtils {
	private static final String TAG = "PluginX";

	public static void LogD(String msg) {
		Log.d(TAG, msg);
	}

	public static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean networkReachable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, so the null check must come
		// before isConnected.
		return info != null && info.isConnected();
	}
}
