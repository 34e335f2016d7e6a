/*
 * Checks the DebuggerWrapper built for "file-reader": it can make a panel view for the context. A
 * command the plugin does not implement goes to onError with code 102 and "Unimplemented method",
 * never to onCompleted.
 */
package com.tencent.tbs.one.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.tencent.tbs.one.TBSOneCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DebuggerWrapperTest {

    @Test
    public void aCommandThePluginDoesNotImplementIsReportedAsError102() {
        Context context = RuntimeEnvironment.getApplication();
        DebuggerWrapper debugger = new DebuggerWrapper("file-reader");
        assertNotNull(debugger.createPanelView(context));
        // The callback writes into a one-slot array that is read right after executeCommand
        // returns, so the error must be reported before that call returns.
        final String[] error = new String[1];
        debugger.executeCommand(context, "dump", new HashMap<>(), new TBSOneCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                error[0] = "completed";
            }

            @Override
            public void onError(int errorCode, String errorDetail) {
                error[0] = errorCode + " " + errorDetail;
            }
        });
        assertEquals("102 Unimplemented method", error[0]);
    }
}
