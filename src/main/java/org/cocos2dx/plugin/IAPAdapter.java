/*
 * Passes the host's payment calls to the one process-wide plug-in from PluginFactory, and
 * registers itself with that plug-in when built. Configuration, the debug flag and version queries
 * all go through the plug-in's getVersion, so they reach the same plug-in that UserAdapter uses.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

/**
 * The payment plug-in that the plug-in host creates with the game's Activity.
 */
public class IAPAdapter implements InterfaceIAP {
	private Context mContext;
	private IPlugin mPlugin;

	/**
	 * The context must be an Activity, because configDeveloperInfo casts it.
	 */
	public IAPAdapter(Context context) {
		mContext = context;
		mPlugin = PluginFactory.getPlugin();
		mPlugin.setIAPAdapter(this);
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
	public void payForProduct(Hashtable<String, String> cpInfo) {
		mPlugin.payForProduct(this, mContext, cpInfo);
	}
}
