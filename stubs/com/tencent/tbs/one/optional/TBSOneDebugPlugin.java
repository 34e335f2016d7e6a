/* Stand-in for the TBS One SDK (document engine, not served): the debug plugin's command entry. */
package com.tencent.tbs.one.optional;

import android.content.Context;

import com.tencent.tbs.one.TBSOneCallback;

import java.util.Map;

public interface TBSOneDebugPlugin {
    void executeCommand(Context context, String pluginId, String command, Map<String, Object> params,
                        TBSOneCallback<Void> callback);
}
