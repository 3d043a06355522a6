/*
 * Passes the host's user calls to the one plug-in from PluginFactory, and registers itself with it
 * when built. The adapter keeps no login or session state of its own, so any UserAdapter, like any
 * IAPAdapter, sees what the shared plug-in holds. Calls beyond InterfaceUser are reached only by
 * casting to UserAdapter, as HostExample does.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

/**
 * The user plug-in that the plug-in host creates with the game's Activity.
 */
public class UserAdapter implements InterfaceUser {
	private Context mContext;
	private IPlugin mPlugin;

	/**
	 * The context must be an Activity, because configDeveloperInfo and waitingForExit cast it.
	 */
	public UserAdapter(Context context) {
		mContext = context;
		mPlugin = PluginFactory.getPlugin();
		mPlugin.setUserAdapter(this);
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		mPlugin.configDeveloperInfo((Activity) mContext, cpInfo, mPlugin.getVersion());
	}

	@Override
	public void setDebugMode(boolean debug) {
		mPlugin.getVersion().setDebug(debug);
	}

	@Override
	public String getSDKVersion() {
		return mPlugin.getVersion().getSdkVersion();
	}

	@Override
	public String getPluginVersion() {
		return mPlugin.getVersion().getPluginVersion();
	}

	@Override
	public void login() {
		mPlugin.login(mContext);
	}

	@Override
	public void logout() {
		mPlugin.logout();
	}

	@Override
	public boolean isLogined() {
		return mPlugin.isLogined();
	}

	@Override
	public String getSessionID() {
		return mPlugin.getSessionID();
	}

	public String getLoginUin() {
		return mPlugin.getLoginUin();
	}

	public void switchUser() {
		mPlugin.switchUser(mContext);
	}

	public void realNameRegister() {
		mPlugin.realNameRegister();
	}

	public void antiAddictionQuery() {
		mPlugin.antiAddictionQuery();
	}

	public boolean supportExit() {
		return mPlugin.supportExit();
	}

	/**
	 * The exit screen's answer decides the outcome: in the tests, which 1 or 2 finishes this
	 * adapter's Activity and which 0 leaves it running.
	 */
	public boolean waitingForExit() {
		return mPlugin.waitingForExit((Activity) mContext);
	}

	public void onDestory() {
		mPlugin.onDestory();
	}
}
