/* Stand-in for the TBS document reader SDK (a renderer, not served): the reader's event callback. */
package com.tencent.tbs.reader;

public interface ITbsReaderCallback {
    void onCallBackAction(Integer actionType, Object args, Object result);
}
