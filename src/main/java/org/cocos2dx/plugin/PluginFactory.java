package org.cocos2dx.plugin;

import org.cocos2dx.plugin.SDK.SDKDelegate;

/**
 * Holds the one plug-in of the process.
 */
public class PluginFactory {
	private static IPlugin sPlugin;

	public static synchronized IPlugin getPlugin() {
		if (sPlugin == null) {
			sPlugin = new SDKDelegate();
		}
		return sPlugin;
	}
}
