package com.drarivel.pomegranate.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.Article;
import com.drarivel.pomegranate.entity.Comment;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.event.CollectArticleEvent;
import com.drarivel.pomegranate.event.CommentEvent;
import com.drarivel.pomegranate.net.InformationService;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.utils.CommonUtil;
import com.drarivel.pomegranate.utils.ShareUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文章详情：由 "article"（Article）或 "id"（从服务器取）打开。收藏、分享、评论与博客详情相同。
 */
public class ArticleActivity extends BaseActivity {
    private Article article;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.llTag)
    LinearLayout llTag;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvNewTitle)
    TextView tvNewTitle;
    @BindView(R.id.tvAuthor)
    TextView tvAuthor;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvCategory)
    TextView tvCategory;
    @BindView(R.id.tvComment)
    TextView tvComment;
    @BindView(R.id.tvShare)
    TextView tvShare;
    @BindView(R.id.tvCollect)
    TextView tvCollect;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.flContainer)
    FrameLayout flContainer;
    private List<Comment> comments;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            CustomViewCallback callback;

            // 视频全屏：横屏并放进 flContainer
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                this.callback = callback;
                flContainer.setVisibility(View.VISIBLE);
                flContainer.addView(view);
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (callback != null) {
                    callback.onCustomViewHidden();
                }
                flContainer.removeAllViews();
                flContainer.setVisibility(View.GONE);
                super.onHideCustomView();
            }
        });
        webView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // 页面中的图片点击后打开大图
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.loadUrl("javascript:(function(){" +
                        "var objs = document.getElementsByTagName(\"img\"); " +
                        "for(var i=0;i<objs.length;i++)  " +
                        "{    objs[i].onclick=function()   " +
                        "   {        window.imagelistner.openImage(this.src);      " +
                        "}  }" +
                        "})()");
            }
        });

        article = (Article) getIntent().getSerializableExtra("article");
        if (article == null) {
            String id = getIntent().getStringExtra("id");
            RHttp.serve(InformationService.class)
                    .article(id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<HttpResult<Article>>(true) {
                        @Override
                        public void onNext(HttpResult<Article> res) {
                            super.onNext(res);
                            if (res.errcode == 0 && res.data != null) {
                                article = res.data;
                                init();
                            }
                        }
                    });
        } else
            init();
    }

    private void init() {
        String html = article.content == null ? "" : article.content;
        if (!html.startsWith("http")) {
            html = html.replaceAll("<img", "<img width='100%' ");
            // 相对地址的图片按服务器地址解析
            webView.loadDataWithBaseURL(CommonUtil.dealUrl("/"), html, "text/html", "utf-8", null);
        } else {
            // 外链文章：只显示网页本身
            webView.loadUrl(html);
            tvNewTitle.setVisibility(View.GONE);
            llTag.setVisibility(View.GONE);
        }
        tvTitle.setText(article.title);
        tvNewTitle.setText(article.title);
        tvAuthor.setText(article.author);
        tvTime.setText(CommonUtil.getFormatDate(article.update_date));
        tvCategory.setText(article.category);
        tvCollect.setText("" + article.fav_user.size());
        tvCollect.setSelected(AppConfig.getUser() != null && article.fav_user.contains(AppConfig.getUser().id));
        tvShare.setText("" + article.share_count);
        initComment();
    }

    public void collectClick(View view) {
        if (article == null)
            return;
        if (AppConfig.getUser() == null)
            LoginActivity.startActivity(this);
        else {
            if (tvCollect.isSelected()) {
                tvCollect.setSelected(false);
                tvCollect.setText("" + (Integer.parseInt(tvCollect.getText().toString()) - 1));
            } else {
                tvCollect.setSelected(true);
                tvCollect.setText("" + (Integer.parseInt(tvCollect.getText().toString()) + 1));
            }
            Map m = new ArrayMap();
            m.put("article", article.id);
            m.put("unfav", !tvCollect.isSelected());
            RHttp.serve(InformationService.class).favArticle(AppConfig.getLoginUser().token, m)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<HttpResult<String>>(true) {
                        @Override
                        public void onNext(HttpResult<String> res) {
                            super.onNext(res);
                            if (res.errcode == 0) {
                                if (tvCollect.isSelected()) {
                                    article.fav_user.add(AppConfig.getUser().id);
                                } else
                                    article.fav_user.remove(AppConfig.getUser().id);

                                eventBus.post(new CollectArticleEvent(article.id));
                            }
                        }
                    });
        }
    }

    public void shareClick(View view) {
        if (article == null)
            return;
        if (AppConfig.getUser() == null)
            LoginActivity.startActivity(this);
        else
            ShareUtil.shareUrl(this, AppConfig.getSetting().url_base.get("article") + "?id=" + article.id,
                    article.title,
                    TextUtils.isEmpty(article.text) ? CommonUtil.filterHtml(article.content) : article.text,
                    TextUtils.isEmpty(article.poster) ? null : CommonUtil.dealUrl(article.poster),
                    new UMShareListener() {
                        // 开始分享即计数
                        @Override
                        public void onStart(SHARE_MEDIA media) {
                            countShare();
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                        }
                    });
    }

    public void commentClick(View view) {
        if (comments != null) {
            // 只传顶层评论，回复挂在各自的 replays 里
            List<Comment> cs = new ArrayList<>();
            for (Comment c : comments) {
                c.getReplays(comments);
                if (TextUtils.isEmpty(c.reply_to)) {
                    cs.add(c);
                }
            }

            Intent it = new Intent(this, CommentInformationActivity.class);
            it.putExtra("comments", (Serializable) cs);
            it.putExtra("id", article.id);
            it.putExtra("isBlog", false);
            startActivity(it);
        }
    }

    private void initComment() {
        RHttp.serve(InformationService.class).listCommentArticle(article.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<List<Comment>>>() {
                    @Override
                    public void onNext(HttpResult<List<Comment>> res) {
                        super.onNext(res);
                        if (res.errcode == 0 && res.data != null) {
                            comments = res.data;
                            // 最新的在前
                            Collections.reverse(comments);
                            tvComment.setText("" + res.data.size());
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentEvent e) {
        if (article != null)
            initComment();
    }

    public void countShare() {
        Map m = new ArrayMap();
        m.put("article", article.id);
        RHttp.serve(InformationService.class).shareArticle(AppConfig.getLoginUser().token, m)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<String>>() {
                    @Override
                    public void onNext(HttpResult<String> res) {
                        super.onNext(res);
                        if (res.errcode == 0) {
                            article.share_count += 1;
                            tvShare.setText("" + article.share_count);
                        }
                    }
                });
    }

    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            PreviewActivity.startActivity(context, img);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
