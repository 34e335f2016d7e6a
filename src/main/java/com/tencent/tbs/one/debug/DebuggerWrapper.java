/*
 * Bridges debugger requests to a debug plugin. The panel view is delegated to DebugPanelView, and
 * commands are forwarded once PluginLoader hands back the plugin instance through a callback. The
 * pluginId fixed at construction is passed to both, and any load failure or unsupported command is
 * reported through the caller's optional callback.
 */
package com.tencent.tbs.one.debug;

import android.content.Context;
import android.view.View;

import com.tencent.tbs.one.TBSOneCallback;
import com.tencent.tbs.one.TBSOneDebugger;
import com.tencent.tbs.one.impl.common.PluginLoader;
import com.tencent.tbs.one.optional.TBSOneDebugPlugin;

import java.util.Map;

/**
 * Implementation of {@link TBSOneDebugger} which works with plugin provided by {@link TBSOneDebugPlugin}.
 */
public final class DebuggerWrapper implements TBSOneDebugger {

    /**
     * Forwarded unchanged to the panel and the plugin; null is not checked here.
     */
    private final String pluginId;

    public DebuggerWrapper(String pluginId) {
        this.pluginId = pluginId;
    }

    @Override
    public View createPanelView(final Context context) {
        return new DebugPanelView(context, pluginId);
    }

    @Override
    public void executeCommand(final Context context, final String command, final Map<String, Object> params, final TBSOneCallback<Void> callback) {
        PluginLoader.loadPlugin(context, new TBSOneCallback() {
            @Override
            public void onCompleted(Object result) {
                // The cast assumes the loader yields a TBSOneDebugPlugin; any other type throws
                // ClassCastException, which is not caught here.
                TBSOneDebugPlugin plugin = (TBSOneDebugPlugin) result;
                try {
                    plugin.executeCommand(context, pluginId, command, params, callback);
                } catch (UnsupportedOperationException e) {
                    if (callback != null) {
                        callback.onError(102, "Unimplemented method");
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorDetail) {
                // Load failures keep the loader's own code and detail.
                if (callback != null) {
                    callback.onError(errorCode, errorDetail);
                }
            }
        });
    }
}
