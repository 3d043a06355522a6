package org.cocos2dx.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the SDK and versions of a plug-in; IPlugin reads it at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InjectPlugin {
	String sdkName();
	String sdkVersion();
	String pluginVersion();
}
