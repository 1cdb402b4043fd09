package com.solnotec.texas;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * context must be set before any page loads, since the page callbacks use it without a null check.
 */
public class WebViewBridgeClient extends WebViewClient {
	/**
	 * 父级
	 */
	public WebViewBridge context;

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.v("WebViewClient", "onPageFinished url = " + url);
		context.hideProgress();
		context.btnClose.setVisibility(View.VISIBLE);
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.v("WebViewClient", "onPageStarted url = " + url);
		context.showProgress();
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result = true;// 在当前WebView内加载
		Log.v("WebViewClient", "url:" + url);
		// 网址含有 Do=BackToClient 时关闭当前页面
		if (url.contains("Do=BackToClient")) {
			Log.v("WebViewClient", "close page");
			// The marker may appear anywhere in the URL; matching closes the screen as the close
			// button does, instead of loading.
			WebViewBridge.close();
			result = false;
		} else {
			// Every other URL is loaded in this same WebView; returning true marks the navigation
			// as handled here.
			view.loadUrl(url);
		}

		return result;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		this.context.hideProgress();
		handler.cancel();// 证书无效时取消加载
	}

	public void onJSAlert() {
	}

}
