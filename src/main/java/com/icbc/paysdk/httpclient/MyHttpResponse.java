/*
 * Pairs an Apache HttpResponse with an exception message string.
 */
package com.icbc.paysdk.httpclient;

import org.apache.http.HttpResponse;

public class MyHttpResponse {
	
	HttpResponse httpResponse;
	String exceptionMsg;

}
