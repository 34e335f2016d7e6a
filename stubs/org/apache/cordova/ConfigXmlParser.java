/* Stand-in for Apache Cordova's ConfigXmlParser (cordova-android, not usable here: see README), written for this project. */
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads res/xml/config.xml: each {@code <feature name="Service"><param name="android-package" value="a.b.Plugin"/>
 * [<param name="onload" value="true"/>]</feature>} and each {@code <preference name="" value=""/>}.
 */
public class ConfigXmlParser {
    private static final String TAG = "ConfigXmlParser";

    private final List<PluginEntry> pluginEntries = new ArrayList<>();
    private final CordovaPreferences prefs = new CordovaPreferences();

    public void parse(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            LOG.e(TAG, "res/xml/config.xml is missing");
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            String service = null, pluginClass = null;
            boolean onload = false;
            // Only feature, param and preference tags are read in this stub, while Cordova's
            // parser also takes the start page from a content tag's src.
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                String name = xml.getName();
                if (event == XmlPullParser.START_TAG && "feature".equals(name)) {
                    service = xml.getAttributeValue(null, "name");
                    pluginClass = null;
                    onload = false;
                } else if (event == XmlPullParser.START_TAG && "param".equals(name) && service != null) {
                    String paramName = xml.getAttributeValue(null, "name");
                    if ("android-package".equals(paramName)) {
                        pluginClass = xml.getAttributeValue(null, "value");
                    } else if ("onload".equals(paramName)) {
                        onload = "true".equals(xml.getAttributeValue(null, "value"));
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(name)) {
                    if (pluginClass != null) {
                        pluginEntries.add(new PluginEntry(service, pluginClass, onload));
                    }
                    service = null;
                } else if (event == XmlPullParser.START_TAG && "preference".equals(name)) {
                    prefs.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "Cannot read config.xml", e);
        } finally {
            xml.close();
        }
    }

    public List<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    public CordovaPreferences getPreferences() {
        return prefs;
    }
}
