/*
 * Holds no fields or methods, so only its type tells receivers anything.
 */
package com.drarezo.msg_center.event;

public class RefreshMsgCenterEvent {
}
