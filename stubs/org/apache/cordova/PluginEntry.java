/* Stand-in for Apache Cordova's PluginEntry (cordova-android, not usable here: see README), written for this project. */
package org.apache.cordova;

/** A <feature> of res/xml/config.xml: the service name a page calls and the plugin class behind it. */
public class PluginEntry {
    public final String service;
    public final String pluginClass;
    public final boolean onload;

    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onload = onload;
    }
}
