/* Stand-in for the Tencent IM SDK (not served): a group system tip (a member joined or left). */
package com.tencent.imsdk;

public class TIMGroupTipsElem {

    private final String groupId;

    public TIMGroupTipsElem(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
