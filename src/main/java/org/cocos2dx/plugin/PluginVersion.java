/*
 * Mutable holder for the SDK name, the SDK and plug-in versions, the app info given at
 * configuration, and the debug flag that the adapters read and set.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public class PluginVersion {
	private String sdkName;
	private String sdkVersion;
	private String pluginVersion;
	private Hashtable<String, String> appInfo;
	/**
	 * Set through either adapter's setDebugMode. Both adapters reach this object only through the
	 * shared plug-in's getVersion, so a flag set through one is what the other reads.
	 */
	private boolean debug;

	public void setSdkName(String sdkName) {
		this.sdkName = sdkName;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getPluginVersion() {
		return pluginVersion;
	}

	public void setPluginVersion(String pluginVersion) {
		this.pluginVersion = pluginVersion;
	}

	public void setAppInfo(Hashtable<String, String> appInfo) {
		this.appInfo = appInfo;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
}
