/* Stand-in for the TBS One SDK (document engine, not served): loads the debug plugin. No engine is
 * installed here, so the plugin it hands over implements no command. */
package com.tencent.tbs.one.impl.common;

import android.content.Context;

import com.tencent.tbs.one.TBSOneCallback;
import com.tencent.tbs.one.optional.TBSOneDebugPlugin;

public final class PluginLoader {
    private PluginLoader() {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void loadPlugin(Context context, TBSOneCallback callback) {
        TBSOneDebugPlugin plugin = (ctx, pluginId, command, params, cb) -> {
            throw new UnsupportedOperationException(command);
        };
        callback.onCompleted(plugin);
    }
}
