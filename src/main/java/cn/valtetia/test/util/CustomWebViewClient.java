/*
 * WebViewClient that ties the app's shared loading dialog to page loads. onPageStarted asks
 * ACApplication to show the dialog for the given activity, and onPageFinished asks it to dismiss
 * the dialog.
 */
package cn.valtetia.test.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.valtetia.test.Application.ACApplication;

/**
 * 网页在 WebView 内打开，加载期间显示加载框
 */
public class CustomWebViewClient extends WebViewClient {
    private final Activity activity;

    public CustomWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        ACApplication.showDialog(activity);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        ACApplication.dismissDialog();
    }
}
