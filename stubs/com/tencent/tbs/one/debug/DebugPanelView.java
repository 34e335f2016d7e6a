/* Stand-in for the TBS One SDK (document engine, not served): the debug panel, here a label naming
 * the plugin. */
package com.tencent.tbs.one.debug;

import android.content.Context;
import android.widget.TextView;

public class DebugPanelView extends TextView {
    public DebugPanelView(Context context, String pluginId) {
        super(context);
        setText(pluginId);
    }
}
