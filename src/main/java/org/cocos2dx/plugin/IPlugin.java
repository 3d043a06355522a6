/*
 * Abstract base for an SDK plugin that runs login and payment flows and reports their outcomes, as
 * a numeric code plus message, to the user adapter through UserWrapper and the IAP adapter through
 * IAPWrapper. Subclasses supply initSDK, sdkLogin, addPayment and the exit and real-name hooks,
 * while this class decides when to call them. Login runs login, then getLoginAction, then
 * loginByCode, then singleLogin, which posts sdkLogin to the main thread. The SDK's callback later
 * sets the login state and calls onLoginCallbackWithCode. Payment runs payForProduct, then
 * addPayment, and the result comes back through onPayCallbackWithCode and payResult. The login
 * flag, the logining counter and the session and user ids are instance state shared by these
 * paths.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

abstract public class IPlugin {
	/**
	 * Set by the first configDeveloperInfo call, after which every later call returns without
	 * doing anything.
	 */
	boolean isConfiged = false;

	public enum LoginActionCode{
		nothing,
		logined,
		toLogin,
		toSwitch,
		toInit,
		retry
	}
	
	public enum CallbackCode{
		success,
		failed,
		cancel,
		inInDuration,
		unexpected
	}
	
	/**
	 * Maps each callback code to the (result code, message) pair sent to UserWrapper; cancel and
	 * inInDuration both give 3, failed and unexpected both give 1.
	 */
	static HashMap<CallbackCode,Entry<Integer,String>> loginMap = new HashMap<CallbackCode,Entry<Integer,String>>(){
		{
			put(CallbackCode.success, new AbstractMap.SimpleEntry<Integer,String>(0,"login success"));
			put(CallbackCode.failed, new AbstractMap.SimpleEntry<Integer,String>(1,"login failed"));
			put(CallbackCode.cancel, new AbstractMap.SimpleEntry<Integer,String>(3,"login cancel"));
			put(CallbackCode.inInDuration, new AbstractMap.SimpleEntry<Integer,String>(3,"is logining duration"));
			put(CallbackCode.unexpected, new AbstractMap.SimpleEntry<Integer,String>(1,"login unexpected"));
		}
	};	

	/**
	 * Payment counterpart of loginMap; cancel and inInDuration both give 2, failed and unexpected
	 * both give 1.
	 */
	static HashMap<CallbackCode,Entry<Integer,String>> payMap= new HashMap<CallbackCode,Entry<Integer,String>>(){
		{
			put(CallbackCode.success, new AbstractMap.SimpleEntry<Integer,String>(0,"pay success"));
			put(CallbackCode.failed, new AbstractMap.SimpleEntry<Integer,String>(1,"pay failed"));
			put(CallbackCode.cancel, new AbstractMap.SimpleEntry<Integer,String>(2,"pay cancel"));
			put(CallbackCode.inInDuration, new AbstractMap.SimpleEntry<Integer,String>(2,"pay is paying"));
			put(CallbackCode.unexpected, new AbstractMap.SimpleEntry<Integer,String>(1,"pay error"));
		}
	};
	
	public IPlugin()
	{
		injectVersion();
	}
	
	/**
	 * Reads the annotation from the concrete subclass through getClass(), so version stays null
	 * when the subclass is not annotated.
	 */
	private void injectVersion() {
		InjectPlugin anno = this.getClass().getAnnotation(InjectPlugin.class);
		if(anno != null)
		{
			version = new PluginVersion();
			version.setSdkName(anno.sdkName());
			version.setSdkVersion(anno.sdkVersion());
			version.setPluginVersion(anno.pluginVersion());
		}
	}
	
	PluginVersion version;	
	public PluginVersion getVersion()
	{
		return version;
	}
	
	private InterfaceIAP iapAdapter;
	void setIAPAdapter(InterfaceIAP iap)
	{
		iapAdapter = iap;
	}
	
	InterfaceIAP getIAPAdapter() {
		return iapAdapter;
	}

	private InterfaceUser userAdapter;
	void setUserAdapter(InterfaceUser user)
	{
		userAdapter = user;
	}
	
	public abstract void initSDK(Activity context);

	public abstract void onDestory();
	
	public void checkForUpdate(Activity context)
	{
		//Default not to check update.
		return;
	}
	
	public abstract boolean supportExit();
	public abstract boolean waitingForExit(Activity context);

	/**
	 * The logining counter is cleared first so that a new login attempt can start. A key missing
	 * from the map, such as a null code, falls back to unexpected and reports (1, "login
	 * unexpected").
	 */
	public void onLoginCallbackWithCode(CallbackCode callCode) {
		CommonUtils.LogD("login ret code : " + callCode);
		setIsLogining(false);
		Entry<Integer,String> retEntry;
		
		if(loginMap.containsKey(callCode)) {
			retEntry = loginMap.get(callCode);
		}
		else {
			retEntry = loginMap.get(CallbackCode.unexpected);
		}
		UserWrapper.onActionResult(userAdapter, retEntry.getKey(), retEntry.getValue());
	}
	
	public void onPayCallbackWithCode(CallbackCode callbackCode) {
		onPayCallbackWithCode(callbackCode, null);
	}

	/**
	 * Example: inInDuration looks up (2, "pay is paying") and passes it to payResult together with
	 * iapMap.
	 */
	public void onPayCallbackWithCode(CallbackCode callbackCode, HashMap<String, String> iapMap) {
		Entry<Integer,String> retEntry;
		
		if (payMap.containsKey(callbackCode)) {
			retEntry = payMap.get(callbackCode);
		}
		else {
			retEntry = payMap.get(CallbackCode.unexpected);
		}
		payResult(retEntry.getKey(), retEntry.getValue(), iapMap);
	}

	public boolean shallToInitSDKWhileLuanching()
	{
		//default To init the SDK while luanching.
		return true;
	}
	public LoginActionCode getLoginAction()
	{
		return isLogined() ? LoginActionCode.logined : LoginActionCode.toLogin;
	}
	
	public boolean isLogined() {
		return sIsLogined;
	}

	private boolean sIsLogined;
	/**
	 * Synchronized together with isConfiged, so only the first call does any work. The rest is
	 * posted to the main thread, so this method returns before the app info is stored or initSDK
	 * runs. The update check and the launch-init decision go through PluginFactory.getPlugin(),
	 * not this instance.
	 */
	public synchronized void configDeveloperInfo(final Activity context, final Hashtable<String, String> cpInfo, final PluginVersion version) {
		if (isConfiged == true)
			return;
		
		isConfiged = true;
		CommonUtils.LogD("configInfo");
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// Actual business is moved to UIThread and can not return result.
				version.setAppInfo(cpInfo);
				
				// The flag is cleared before the call, so the update check runs at most once.
				if (sToCheckUpdate == true) {
					sToCheckUpdate = false;
					PluginFactory.getPlugin().checkForUpdate(context);
				}
				

				boolean initWhileLuanching = PluginFactory.getPlugin().shallToInitSDKWhileLuanching();
				if (initWhileLuanching == true) {
					initSDK(context);
				}
				CommonUtils.LogD("debug mode is : " + version.isDebug());
			}
		});
	}


	/**
	 * With a map, the message becomes a brace-wrapped list of "key":"value" pairs in HashMap
	 * iteration order, ending with retMsg. Example: {order=7} with "pay success" gives
	 * {"order":"7","retMsg":"pay success"}. With a null map the message is passed on unchanged.
	 */
	public void payResult(int ret, String msg, HashMap<String, String> iapMap) {
		if (iapMap != null) {
			String tmp = msg;
			msg = "";
			Set<Entry<String, String>> mapMsg = iapMap.entrySet();
			Iterator<Entry<String, String>> iter = mapMsg.iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				msg = msg + String.format("\"%s\":\"%s\",", entry.getKey(), entry.getValue());
			}
			msg = msg + String.format("\"retMsg\":\"%s\"", tmp);
			msg = "{" + msg + "}";
		}

		IAPWrapper.onPayResult(iapAdapter, ret, msg);
		CommonUtils.LogD("IAPOnlineDK result : " + ret + " msg : " + msg);
	}

	public abstract void realNameRegister();
	
	public abstract void antiAddictionQuery();
	
	/**
	 * The network and null-cpInfo checks report code 1 on the calling thread. The login check and
	 * addPayment run on the main thread, and context must be an Activity for the cast there.
	 */
	public void payForProduct(final InterfaceIAP iap, final Context context, final Hashtable<String, String> cpInfo) {
		CommonUtils.LogD("payForProduct invoked " + cpInfo);
		if (CommonUtils.networkReachable(context) == false) {
			payResult(1, "网络不可用", null);
			return;
		}
		if(cpInfo == null)
		{
			payResult(1, "商品信息错误", null);
			return;
		}

		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// Actual business is moved to UIThread and can not return result.
				if (isLogined() == false) {
					singleLogin(context);
					payResult(1, "未登录", null);
				} 
				else {
					
					addPayment((Activity)context,cpInfo);
				}
			}

		});
	}
	
	public void login(Context context) {
		CommonUtils.LogD("on login");
		
		LoginActionCode actionCode = getLoginAction();
		loginByCode(context, actionCode);
	}
	/**
	 * Do login action by loginActionCode
	 * @param loginActionCode
	 */
	private void loginByCode(Context context, LoginActionCode loginActionCode) {
		CommonUtils.LogD("loginActionCode : " + loginActionCode);
		switch (loginActionCode) {
		case logined:
			onLogined();
			break;
		case toLogin:
			singleLogin(context);
			break;
		case toSwitch:
			switchUser(context);
			break;
		case toInit:
			// A null context is logged and toasted, and the method returns without initialising.
			if(context == null)
			{
				CommonUtils.LogE("context is null", null);
				CommonUtils.showToast(context, "context is null");
				return;
			}
			
			CommonUtils.LogD("to init sdkpay");
			initSDK((Activity) context);
			break;
		case retry:
			login(context);
			login(context);
			break;
		default:
			break;
		}
	}

	public void switchUser(Context context) {
		CommonUtils.LogD("my switch User");
		singleLogin(context);
	}

	public abstract void sdkLogin(Activity context);

	private int sIsLogining;

	/**
	 * Each query increments the counter, and it returns true once the counter exceeds 1. Trace:
	 * singleLogin reads 0 to 1 (false) and then sets it to 1. Later queries give 2, 3 and 4, each
	 * true. The next one exceeds 4, resets to 0 and returns false. So after three rejected
	 * attempts a stuck login no longer blocks.
	 */
	public boolean isLogining() {
		sIsLogining++;

		if (sIsLogining > 4) {
			setIsLogining(false);
		}
		return sIsLogining > 1;
	}

	private void setIsLogining(boolean b) {
		sIsLogining = b ? 1 : 0;
	}
	
	private boolean sIsNewlyLogined;
	public void setLogined(boolean isLogined)
	{
		sIsLogined = isLogined;
	}

	private String sSessionId;
	private String sUserId;
	private String sUserName;
	private boolean sToCheckUpdate;
	public abstract void addPayment(Activity context, Hashtable<String,String> cpInfo);
	
	/**
	 * The counter is marked busy before the network check, and reset when the network is
	 * unreachable, so a later attempt is not blocked.
	 */
	private void singleLogin(final Context context) {

		if (isLogining()) {
			return;
		}
		setIsLogining(true);

		if (isNewlyLogined()) {
			onLogined();
		}
		else
		{
			if (CommonUtils.networkReachable(context) == false) {
				CommonUtils.LogD("network unreachable");
				setIsLogining(false);
				return;
			}
	
			CommonUtils.LogD("goto login");
			PluginWrapper.runOnMainThread(new Runnable() {
	
				@Override
				public void run() {
					sdkLogin((Activity) context);
				}
			});
		}
	}
	
	/**
	 * Default logout does nothing.
	 */
	public void logout()
	{
	}
	
	private boolean isNewlyLogined() {
		return sIsNewlyLogined;
	}

	private void onLogined()
	{
		CommonUtils.LogD("logined");
		UserWrapper.onActionResult(userAdapter, 0, "User logined");
	}
	
	public String getSessionID()
	{
		return sSessionId;
	}

	public String getLoginUin()
	{
		return sUserId;
	}
	
	public String getLoginNickName()
	{
		return sUserName;
	}
	
	public void setUserId(String uid)
	{
		sUserId = uid;
	}
	
	public void setSessionId(String sessionID)
	{
		sSessionId = sessionID;
	}
}
