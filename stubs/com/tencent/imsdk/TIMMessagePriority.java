/* Stand-in for the Tencent IM SDK (not served): delivery priority of a message. */
package com.tencent.imsdk;

public enum TIMMessagePriority {
    Normal
}
