/*
 * Sends JavaScript alert() messages from a WebView to the debug log instead of a dialog,
 * confirming each so the page's script carries on.
 */
package com.weldefen.wallpapers;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class AdmobWebchromeClient extends WebChromeClient {
    public static final String TAG=AdmobWebchromeClient.class.getName();
    
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	MyLog.logd(TAG, message);
        result.confirm();
        return true;
    }
}
