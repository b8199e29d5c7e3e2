/*
 * Gives a WebView page's JavaScript methods to call, each storing one ad mode constant in
 * AdmobModeManager's shared static mode. getAdmobMode first resets that mode to the unknown
 * marker, then runs the page's showAds function in the same WebView.
 */
package com.weldefen.wallpapers;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class AdmobJsInterface {
    public static final String TAG=AdmobJsInterface.class.getName();
    public static final String ADMOB="AdMobe";
    public static final String NONE="None";
    public static final String ADMOB_STAY="Admob_Stay";
    public static final String ADMOB_UNKNOWN="UNKOWN";
    /**
     * Held only so getAdmobMode can run script in the page that exposed this object.
     */
    private WebView _browser;

    public AdmobJsInterface(WebView mAppWebView) {
        _browser=mAppWebView;
    }

    @JavascriptInterface
    public void Admob(){
        MyLog.logd(TAG, "Admob mode "+ADMOB);
        AdmobModeManager.setMode(ADMOB);	   
    }
    
    @JavascriptInterface
    public void Admob_Stay(){
        MyLog.logd(TAG, "Admob mode "+ADMOB_STAY);
        AdmobModeManager.setMode(ADMOB_STAY);	   
    }

    @JavascriptInterface
    public void None(){
        MyLog.logd(TAG, "Admob mode "+NONE);
        AdmobModeManager.setMode(NONE);	   
    }
    
    @JavascriptInterface
    public void getAdmobMode(){
	AdmobModeManager.setMode(ADMOB_UNKNOWN);
        // ask the page's javascript to render ads
	_browser.loadUrl("javascript:showAds()");
    }

}
