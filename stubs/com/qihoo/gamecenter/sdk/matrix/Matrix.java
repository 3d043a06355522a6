package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game SDK's sign-in and payment service. A screen opens and answers what was set
 * for its function_code with setAnswer, else the answer of a screen the user closed.
 */
public class Matrix {
	private static final String TAG = "Matrix";
	private static final Map<Integer, String> answers = new HashMap<Integer, String>();

	public static synchronized void setAnswer(int functionCode, String answer) {
		answers.put(functionCode, answer);
	}

	public static void init(Context context) {
		Log.d(TAG, "init");
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		invokeActivity(context, intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		int functionCode = intent.getIntExtra("function_code", 0);
		Log.d(TAG, "screen " + functionCode + " " + intent.getExtras());
		context.startActivity(intent);
		String answer;
		synchronized (Matrix.class) {
			answer = answers.get(functionCode);
		}
		callback.onFinished(answer != null ? answer : "{\"error_code\":-1}");
	}

	public static void destroy(Context context) {
		Log.d(TAG, "destroy");
	}
}
