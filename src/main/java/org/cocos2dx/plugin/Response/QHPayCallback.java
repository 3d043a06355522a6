/*
 * Maps the SDK's JSON pay result to a CallbackCode and forwards it, with no extra fields, to the
 * plugin's onPayCallbackWithCode.
 */
package org.cocos2dx.plugin.Response;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.cocos2dx.plugin.IPlugin;
import org.cocos2dx.plugin.IPlugin.CallbackCode;
import org.cocos2dx.plugin.SDK.SDKDelegate;
import org.json.JSONObject;

public class QHPayCallback implements IDispatcherCallback {

	private IPlugin plugin;
	
	public QHPayCallback(IPlugin _plugin) {
		plugin = _plugin;
	}
	
	@Override
	public void onFinished(String data) {
		SDKDelegate.LogD("mPayCallback, data is " + data);
		try {
			JSONObject json = new JSONObject(data);
			// getInt throws when error_code is missing or not numeric, and the catch then reports
			// failed. Unlisted codes keep the failed default.
			int errCode = json.getInt("error_code");
			CallbackCode callbackCode = CallbackCode.failed;
			switch (errCode) {
				case 0: //支付成功
					callbackCode = CallbackCode.success;
					break;
				case 1: // 支付失败
					callbackCode = CallbackCode.failed;
					break;
				case -1: // 支付取消
					callbackCode = CallbackCode.cancel;
					break;
				case -2: // 支付进行中
					callbackCode = CallbackCode.inInDuration;
					break;
				default:
					// 支付失败
					break;
			}
			plugin.onPayCallbackWithCode(callbackCode, null);
		} catch (Exception e) {
			plugin.onPayCallbackWithCode(CallbackCode.failed, null);
			e.printStackTrace();
		}
	}

}
