/*
 * Chrome client for a WebViewEx. It offers JS prompts to that view first and passes the wrapped
 * view and the callback's view to WebViewEx.access$8500 on progress and title changes.
 */
package com.minevio.pay.activity;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebChromeClientImpl extends WebChromeClient {

	private WebViewEx webView;

	private WebChromeClientImpl(WebViewEx webView) {
		this.webView = webView;
	}

	/**
	 * The byte argument is ignored; it only gives package code a way to reach the private
	 * constructor.
	 */
	WebChromeClientImpl(WebViewEx webView, byte unused) {
		this(webView);
	}

	public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		// handleJsPrompt runs only when the callback's view is a WebViewEx. If it returns false,
		// the default prompt handling applies.
		return (view instanceof WebViewEx && webView.handleJsPrompt(message, result)) || super.onJsPrompt(view, url, message, defaultValue, result);
	}

	public final void onProgressChanged(WebView view, int newProgress) {
		WebViewEx.access$8500(webView,view);
		super.onProgressChanged(view, newProgress);

	}

	public final void onReceivedTitle(WebView view, String title) {
		WebViewEx.access$8500(webView,view);
	}
}
