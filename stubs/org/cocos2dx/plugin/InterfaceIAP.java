package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Stand-in for the cocos2d-x plug-in host's payment plug-in type: what the host calls through it.
 */
public interface InterfaceIAP {
	void configDeveloperInfo(Hashtable<String, String> cpInfo);
	void setDebugMode(boolean debug);
	String getSDKVersion();
	String getPluginVersion();
	void payForProduct(Hashtable<String, String> cpInfo);
}
