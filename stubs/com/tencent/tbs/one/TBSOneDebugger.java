/* Stand-in for the TBS One SDK (document engine, not served): a component's debug entry. */
package com.tencent.tbs.one;

import android.content.Context;
import android.view.View;

import java.util.Map;

public interface TBSOneDebugger {
    View createPanelView(Context context);

    void executeCommand(Context context, String command, Map<String, Object> params, TBSOneCallback<Void> callback);
}
