/*
 * Full-screen web page opener. start packs a title and URL under keys that onCreate and
 * initWebView read back, so both must be present in the extras.
 */
package cn.valtetia.test.activity.util;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.valtetia.test.R;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CustomWebViewClient;

import com.orhanobut.logger.Logger;

public class WebViewActivity extends BaseWithTranslucentActivity {

    public static final void start(Activity activity, String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("keyTitle", title);
        bundle.putString("keyUrlStr", url);
        CommonUtil.startActivity(activity, WebViewActivity.class, bundle);
    }

    protected void initWebView() {
        // Must run after setContentView, since the view is looked up in that layout.
        WebView webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The page is fetched fresh on every load, with cached copies ignored.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new CustomWebViewClient(activity));
        String url = getIntent().getExtras().getString("keyUrlStr");
        Logger.i("url:" + url);
        webView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Sets the title from the extras before the page starts loading.
        setNavBar(getIntent().getExtras().getString("keyTitle"), R.mipmap.ic_nav_back, -1);
        initWebView();
    }
}
