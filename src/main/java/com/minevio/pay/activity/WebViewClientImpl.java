/*
 * WebView client whose history, resource, page-start and page-finish callbacks each pass the
 * wrapped view and the callback's view to WebViewEx.access$8500 before the default behavior.
 */
package com.minevio.pay.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebViewClientImpl extends WebViewClient {

	private WebViewEx webView;

	private WebViewClientImpl(WebViewEx webView) {
		this.webView = webView;
	}

	/**
	 * The byte argument is unused; this constructor only opens the private one to package code.
	 */
	WebViewClientImpl(WebViewEx webView, byte unused) {
		this(webView);
	}

	public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		WebViewEx.access$8500(webView,view);
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	public final void onLoadResource(WebView view, String url) {
		WebViewEx.access$8500(webView,view);
		super.onLoadResource(view, url);

	}

	public final void onPageFinished(WebView view, String url) {
		WebViewEx.access$8500(webView,view);
		super.onPageFinished(view, url);

	}

	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		WebViewEx.access$8500(webView,view);
		super.onPageStarted(view, url, favicon);
	}

}
