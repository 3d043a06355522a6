/*
 * Adapts the game-center SDK to IPlugin. initSDK initialises Matrix once and keeps the first
 * Activity in a static context that later calls reuse. Login, account switch and payment get their
 * Intents from QHSDKHelper and pass them to Matrix with a QHLoginCallback or QHPayCallback, which
 * receive the results. The exit, real-name and anti-addiction Intents are built inline here. The
 * last two open account switching when isLogined is false, and an anti-addiction status of 0 leads
 * on to realNameRegister. initSDK must run before any method that uses sContext.
 */
package org.cocos2dx.plugin.SDK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Hashtable;

import org.cocos2dx.plugin.IPlugin;
import org.cocos2dx.plugin.InjectPlugin;
import org.cocos2dx.plugin.Response.QHLoginCallback;
import org.cocos2dx.plugin.Response.QHPayCallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@InjectPlugin(pluginVersion = "1.0.0", sdkName = "qh360", sdkVersion = "1.1.4")
public class SDKDelegate extends IPlugin {
	private static final String TAG = "QH360Plugin";
	private static boolean isinited = false;
	private static Context sContext;
	
	public static void LogD(String msg) {
		Log.d(TAG, msg);
	}
	
	/**
	 * Only the first call does any work, so later calls with another Activity keep the original
	 * sContext.
	 */
	@Override
	public synchronized void initSDK(Activity context) {
		if (!isinited) {
			Matrix.init(context);
			isinited = true;
			sContext = context;
		}
	}

	@Override
	public void addPayment(Activity context, Hashtable<String, String> info) {
		// The session id from getSessionID is sent as the payment access token.
		final Intent intent = QHSDKHelper.getPayIntent(context,
				QHSDKHelper.isLandscape(context), info, getSessionID());
		QHPayCallback paycallback = new QHPayCallback(this);
		Matrix.invokeActivity(context, intent, paycallback);

	}
	
	@Override
    public void onDestory() {
        Matrix.destroy(sContext);
    }

	@Override
	public void sdkLogin(Activity context) {
		final Intent intent = QHSDKHelper.getLoginIntent(context,
				QHSDKHelper.isLandscape(context));
		QHLoginCallback callback = new QHLoginCallback(this);
		// Login goes through Matrix.execute, while switchUser below uses Matrix.invokeActivity.
		Matrix.execute(context, intent, callback);
	}

	@Override
	public boolean supportExit() {
		// Returns true; waitingForExit below shows the SDK's exit dialog.
		return true;
	}

	@Override
	public void logout() {
		
	}

	@Override
	public void switchUser(Context context) {
		final Intent intent = QHSDKHelper.getSwitchAccountIntent(context,
				QHSDKHelper.isLandscape(context));
		QHLoginCallback callback = new QHLoginCallback(this);
		Matrix.invokeActivity(context, intent, callback);
	}

	@Override
	public boolean waitingForExit(final Activity context) {
		Bundle bundle = new Bundle();
		// Orientation and the Intent come from sContext, but the dialog is launched from the
		// Activity that is passed in.
		bundle.putBoolean("screen_orientation",
				QHSDKHelper.isLandscape(sContext));
		// SDK function code for the exit dialog
		bundle.putInt("function_code", 2050);
        Intent intent = new Intent(sContext, ContainerActivity.class);
        intent.putExtras(bundle);
        
        Matrix.invokeActivity(context, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    // A "which" of 0 does nothing, 1 and 2 both close the app, and any other value
                    // or a parse error is ignored.
                    int which = json.getInt("which");
                    switch (which) {
                        case 0: {
                            break;
                        }
                        case 1: {
                            context.finish();
                            // Posting the exit one second later lets finish() take effect before
                            // System.exit ends the process.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    System.exit(0);
                                }
                            }, 1000);
                            break;
                        }
                        case 2: {
                            context.finish();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    System.exit(0);
                                }
                            }, 1000);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
		// Returns at once, because the user's choice arrives later through onFinished.
		return true;
	}

	/**
	 * 姓名登记
	 */
	@Override
	public void realNameRegister() {
		// Without a login this opens account switching instead, and registration is not retried
		// after it.
		if (!isLogined()) {
			switchUser(sContext);
		} else {
			Bundle bundle = new Bundle();
			bundle.putBoolean("screen_orientation",
					QHSDKHelper.isLandscape(sContext));
			bundle.putString("qihoo_user_id", getLoginUin());
			bundle.putInt("function_code", 260);
			Intent intent = new Intent(sContext, ContainerActivity.class);
			intent.putExtras(bundle);
			// The registration result is ignored.
			Matrix.invokeActivity(sContext, intent,
					new IDispatcherCallback() {
						@Override
						public void onFinished(String data) {
						}
					});
		}

	}

	/**
	 * 防沉迷查询
	 */
	@Override
	public void antiAddictionQuery() {
		// The query needs both the session token and the user id, so a user who is not logged in
		// is sent to account switching first.
		if (!isLogined()) {
			switchUser(sContext);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("access_token", getSessionID());
			bundle.putString("qihoo_user_id", getLoginUin());
			bundle.putInt("function_code", 2052);
			Intent intent = new Intent(sContext, ContainerActivity.class);
			intent.putExtras(bundle);
			Matrix.execute(sContext, intent, new IDispatcherCallback() {
				@Override
				public void onFinished(String data) {
					try {
						JSONObject resultJson = new JSONObject(data);
						// optInt gives 0 when error_code is missing, so a reply without it counts
						// as success.
						final int errorCode = resultJson.optInt("error_code");
						if (errorCode == 0) {
							final JSONObject contentData = resultJson
									.getJSONObject("content");
							if (contentData != null) {
								final JSONArray retData = contentData
										.getJSONArray("ret");
								LogD("ret data = " + retData);
								if (retData != null && retData.length() > 0) {
									final JSONObject report = retData
											.getJSONObject(0);
									// optInt also gives 0 when status is missing, so a first
									// report without a status still starts realNameRegister.
									final int status = report.optInt("status");
									LogD("status = " + status);

									switch (status) {
									case 0:
										// 需要登记用户信息
										realNameRegister();
										break;
									default:
										break;
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
