/*
 * Shows a web page in a WebView under a toolbar, taking the URL and an optional intercept string
 * from the Intent built by start. The intercept string has two roles: it becomes the toolbar
 * title, and when any resource the page loads has a URL containing it, the activity closes itself.
 * With no intercept string the title falls back to a fixed name and no resource closes the page.
 */
package com.welrafen.yrktp.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseActivity;

public class WebActivity extends BaseActivity {
    public static final String WEB_VIEW_KEY = "mir_webview_key";
    public static final String WEB_VIEW_INTERCEPT = "mir_webview_intercept";
    private WebView mWebView;
    private Toolbar mToolbar;
    private TextView title;
    private String url;
    private String intercept = "";
    /**
     * key is the URL to load; intercept may be null or empty.
     */
    public static void start(Context context,String key,String intercept) {
        Intent starter = new Intent(context, WebActivity.class);
        starter.putExtra(WEB_VIEW_KEY, key);
        starter.putExtra(WEB_VIEW_INTERCEPT,intercept);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setToolbar();
        url = getIntent().getStringExtra(WEB_VIEW_KEY);
        // Read before initView, which uses it to choose the title.
        intercept = getIntent().getStringExtra(WEB_VIEW_INTERCEPT);
        mWebView = findViewById(R.id.web_view);
        initView();
        // A null URL leaves the WebView blank.
        if (null != url) {
            mWebView.loadUrl(url);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // A null or empty intercept string returns early, so super is not called in that
                // case.
                if (TextUtils.isEmpty(intercept)) {
                    return;
                }
                // Plain substring match on every resource URL, including images and scripts, so
                // any request containing the text closes the screen.
                if (url.contains(intercept)) {
                    getActivity().finish();
                }
                super.onLoadResource(view, url);
            }
        });
    }
    private void initView() {
        mToolbar = findViewById(R.id.title_toolbar);
        title = findViewById(R.id.toolbar_title);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setNavigationIcon(R.mipmap.ic_back_white);
        if (!TextUtils.isEmpty(intercept)) {
            title.setText(intercept);
        } else {
            title.setText("悠然芯泰");
        }
    }
}
