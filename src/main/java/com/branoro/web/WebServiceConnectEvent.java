package com.branoro.web;

/**
 * Posted (sticky) once WebAidlManger is bound to WebService, so that its interfaces can be used.
 */
public class WebServiceConnectEvent {
}
