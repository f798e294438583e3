/*
 * Shows a titled page from two intent extras. The "html" extra is loaded as a url if it starts
 * with "http" (which also covers https), and otherwise it is rendered as markup against the
 * server's base address.
 */
package com.drarivel.pomegranate.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.utils.CommonUtil;

/**
 * 网页：标题取 "title"，内容取 "html"。以 http 开头的是链接，直接加载；否则当作 html 文本显示。
 */
public class WebActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.webView)
    WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle.setText(getIntent().getStringExtra("title"));
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient() {
            // Returning true after loading the url in this view stops the system from handing the
            // link to an external browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String html = getIntent().getStringExtra("html");
        // A missing or empty "html" leaves a blank page under the title.
        if (TextUtils.isEmpty(html))
            return;
        if (html.startsWith("http")) {
            webView.loadUrl(html);
        } else {
            // 图片按屏幕宽度显示
            html = html.replaceAll("<img", "<img width='100%' ");
            // 相对地址的图片按服务器地址解析
            webView.loadDataWithBaseURL(CommonUtil.dealUrl("/"), html, "text/html", "utf-8", null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources once the activity is gone.
        webView.destroy();
    }
}
