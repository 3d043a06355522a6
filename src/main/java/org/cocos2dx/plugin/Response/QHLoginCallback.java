/*
 * Handles the SDK's login result as a JSON string. When error_code is 0 it takes data.access_token
 * and fetches a quid over HTTP through QHSDKHelper. On the main thread it then reports success,
 * with the token as the session id and the quid as the user id. A code of -1 reports cancel, and
 * any other code or exception reports failure. PluginCallback writes the login state into the
 * plugin before triggering onLoginCallbackWithCode.
 */
package org.cocos2dx.plugin.Response;

import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.cocos2dx.plugin.IPlugin;
import org.cocos2dx.plugin.IPlugin.CallbackCode;
import org.cocos2dx.plugin.PluginWrapper;
import org.cocos2dx.plugin.SDK.QHSDKHelper;
import org.cocos2dx.plugin.SDK.SDKDelegate;
import org.json.JSONObject;

/**
 * 用户登录回调
 * 
 */
public class QHLoginCallback implements IDispatcherCallback {

	private IPlugin plugin;
	public QHLoginCallback(IPlugin _plugin) {
		plugin = _plugin;
	}

	@Override
	public void onFinished(String data) {
		try {
			JSONObject jsonRes = new JSONObject(data);
			Log.i("phenix", data);
			// optInt returns 0 when error_code is absent, so that case takes the success path. If
			// "data" is then missing, dataJson is null, and the resulting exception is caught and
			// reported as failed.
			int errCode = jsonRes.optInt("error_code");
			switch (errCode) {
			case 0:
				JSONObject dataJson = jsonRes.optJSONObject("data");
				final String token = dataJson.optString("access_token");
				QHSDKHelper.HttpRequestQuid request = new QHSDKHelper.HttpRequestQuid(token,new QHSDKHelper.GetQuidCallback() {
					public void onCompleted(final String quid) {
						PluginWrapper.runOnMainThread(new Runnable() {
							public void run() {
								// Only a quid longer than one character counts as a login; an
								// empty or one-character quid reports failure.
								if(quid.length() > 1){
									SDKDelegate.LogD("login success,quid="+quid+"token="+token);
									PluginCallback(true,token,quid,CallbackCode.success);
								}else{
									PluginCallback(false,"","",CallbackCode.failed);
								}
							}
						});
					}
				});
				request.execute();
				
				break;
			case -1:
				PluginCallback(false,"","",CallbackCode.cancel);
				break;
			default:
				PluginCallback(false,"","",CallbackCode.failed);
				break;
			}
			
		} catch (Exception e) {
			PluginCallback(false,"","",CallbackCode.failed);
			e.printStackTrace();
		}

	}
	
	/**
	 * A failure arriving while the plugin is already logged in is dropped, so a late cancel or
	 * error does not undo a login.
	 */
	private void PluginCallback(boolean islogined,String sessionID,String userID,CallbackCode callbackcode){
		if(plugin.isLogined() && (!islogined)){
			return;
		}
		plugin.setLogined(islogined);
		plugin.setSessionId(sessionID);
		plugin.setUserId(userID);
		plugin.onLoginCallbackWithCode(callbackcode);
	}

}
