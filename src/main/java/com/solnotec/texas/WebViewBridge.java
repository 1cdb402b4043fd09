/*
 * Activity that shows a URL in a WebView over the game, with a close button and a JavaScript
 * object named Bridge. Game code calls setContext and then open, which stores the script callback
 * id and starts this activity; onCreate shows a loading placeholder and then loads the URL. A page
 * can call Bridge.update_coins to set callbackString; close sends callbackString to the stored
 * callback, clears it and finishes the activity. The state lives in static fields, so one page is
 * handled at a time.
 */
package com.solnotec.texas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WebViewBridge extends Activity {

	 private ProgressBar mProgressBar;
	 public static WebViewBridge instance;
	 /**
	  * Static so that reload and close can reach the page; close sets it to null.
	  */
	 public static WebView webView;
	 static public Cocos2dxActivity context;
	 /**
	  * Script handler id from open; close notifies it only when the id is positive.
	  */
	 static public int callbackId;
	 /**
	  * Value that update_coins puts into callbackString; an empty string means the page made no
	  * such call.
	  */
	 static public final String callbackString_TYPE_MIYIFO="1";
	 static public String callbackString="";
	 public ImageButton btnClose;
	 public static void setContext(Cocos2dxActivity context_) {
		 context = context_;
	 }
	 
	 /**
	  * Always returns true; the activity starts later, so instance and webView are set only when
	  * its onCreate runs.
	  */
	 public static boolean open(String url,int cid)
	 {
          	 callbackId=cid;
		  	 Intent intent = new Intent();
		     intent.setClass(context, WebViewBridge.class);
		     Bundle bundle= new Bundle();
	         bundle.putString("url", url);
		     intent.putExtras(bundle);
		     context.startActivityForResult(intent, 0);
		     return true;
	 }
	 public static void close()
	 {
		     // The callback fires before finish, and callbackString is reset so the next page
		     // starts empty.
		     if(callbackId > 0) {
		       	Helper.executeScriptHandler(callbackId, callbackString ,true);
		       	callbackString="";
		     }
		     // When no activity instance exists yet, only the callback fires.
		     if(instance !=null) {
		    	instance.finish();
	         	webView=null;
		     }
		
	 }
	
	 public static void reload() {
		     if(webView !=null) {
		    	webView.reload();
		     }
	 }
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
			
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		setTheme(R.style.Transparent);
		
		instance= this;
		this.btnClose= (ImageButton) findViewById(R.id.btn_webview_close);
		this.btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
   
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		webView = (WebView) findViewById(R.id.webView);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		
		// Exposes ClassBeBindedToJS to page script as window.Bridge; only its @JavascriptInterface
		// methods can be called.
		webView.addJavascriptInterface(new ClassBeBindedToJS(), "Bridge");
		webView.setWebChromeClient(new WebChromeClient());
		WebViewBridgeClient localWebClient = new WebViewBridgeClient();
		localWebClient.context=this;
		webView.setWebViewClient(localWebClient);

    	// Reads the url extra that open put into the intent.
    	String url = getIntent().getExtras().getString("url");
		
		String webData =
		"<!DOCTYPE html><head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"> </head><body><div style=\"background-color: rgba(10,10,10,0.5); font-size:40px;color:#FFF; padding: 20px; height: 260px; border-radius: 8px;\"> loading ... </div> </body></html>";		
		webView.setBackgroundColor(Color.TRANSPARENT);
		// The placeholder loads first, so something shows until the page from loadUrl replaces it.
		webView.loadData(webData,"text/html",  "UTF-8");
	   	
    	webView.loadUrl(url);
    	webView.setBackgroundColor(Color.TRANSPARENT);
        Helper.doResume();
	 }
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
	        // Back runs close, which reports and finishes, and the key is still passed on to the
	        // superclass.
	        if(keyCode == KeyEvent.KEYCODE_BACK){	   
	            close();
	        }
	        return super.onKeyDown(keyCode, event);       
	 }
	
	 /**
	  * WebView calls these methods on its own background thread; update_coins only sets a static
	  * string that close reads later.
	  */
	 class ClassBeBindedToJS {
		@JavascriptInterface
		public void showHtml(String html) {
		}

		@JavascriptInterface
		public void update_coins() {
			callbackString=callbackString_TYPE_MIYIFO;
		}
	 } 


	 public void showProgress() {
		mProgressBar.setVisibility(View.VISIBLE);
	 }

	 public void hideProgress() {
		mProgressBar.setVisibility(View.INVISIBLE);
	 }

	 public void dismissProgress()
	 {
	 }
	 /**
	  * Calls Helper.doResume and finishes; unlike close, it sends no callback.
	  */
	 public void doClose()
	 {
		 Helper.doResume();
		 finish();
	 }
}
