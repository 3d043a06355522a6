package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Stand-in for the cocos2d-x plug-in host's user plug-in type: what the host calls through it.
 */
public interface InterfaceUser {
	void configDeveloperInfo(Hashtable<String, String> cpInfo);
	void setDebugMode(boolean debug);
	String getSDKVersion();
	String getPluginVersion();
	void login();
	void logout();
	boolean isLogined();
	String getSessionID();
}
