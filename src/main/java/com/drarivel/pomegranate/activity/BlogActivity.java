/*
 * Displays one blog post, taken from the intent or fetched by id, and renders its content in a
 * WebView. Content that starts with "http" is loaded as a page; any other content is loaded as
 * inline HTML with images stretched to full width. After each page loads, a script makes every
 * image tap call back into JavascriptInterface, which opens PreviewActivity. The collect, share
 * and comment buttons update their counters. Collect updates the label at once and the model only
 * after the server accepts. Share counts at the moment sharing starts. Comments reload whenever a
 * CommentEvent arrives.
 */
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.Blog;
import com.drarivel.pomegranate.entity.Comment;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.event.CollectBlogEvent;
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

public class BlogActivity extends BaseActivity {
    /**
     * Null until the post is either read from the intent or returned by the server. The click
     * handlers return early while it is null.
     */
    private Blog blog;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.llTag)
    LinearLayout llTag;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvAuthor)
    TextView tvAuthor;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvComment)
    TextView tvComment;
    @BindView(R.id.tvNewTitle)
    TextView tvNewTitle;
    @BindView(R.id.tvShare)
    TextView tvShare;
    @BindView(R.id.tvCollect)
    TextView tvCollect;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.flContainer)
    FrameLayout flContainer;
    @BindView(R.id.ivAuthor)
    ImageView ivAuthor;
    /**
     * Comments in reversed server order, or null until the first comment request succeeds.
     */
    private List<Comment> comments;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blog);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            // Everything in onCreate runs inside one try block, so an exception here is only
            // printed, and the activity stays open with whatever was set up before it.
            blog = (Blog) getIntent().getSerializableExtra("blog");
            if (blog == null) {
                String id = getIntent().getStringExtra("id");

                // With no serialized post, the post is fetched by the "id" extra. init runs only
                // when errcode is 0 and data is present, so otherwise the views keep their layout
                // defaults.
                RHttp.serve(InformationService.class)
                        .blog(id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MyObserver<HttpResult<Blog>>() {
                            @Override
                            public void onNext(HttpResult<Blog> res) {
                                super.onNext(res);
                                if (res.errcode == 0 && res.data != null) {
                                    blog = res.data;
                                    init();
                                }
                            }
                        });
            } else
                init();

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.setWebChromeClient(new WebChromeClient() {
                // Stored so that onHideCustomView can tell the WebView its full-screen view has
                // been dismissed.
                CustomViewCallback callback;


                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    // Full-screen content from the page is shown in landscape inside flContainer.
                    // Hiding it restores portrait and empties the container.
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
            // The name "imagelistner" must match window.imagelistner in the script injected in
            // onPageFinished.
            webView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link is loaded in this same WebView. Returning true marks the URL as
                    // handled, so no other app is asked to open it.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs after every page finishes, so each newly loaded page also gets the
                    // handlers. Each img element's onclick passes its src to openImage.
                    webView.loadUrl("javascript:(function(){" +
                            "var objs = document.getElementsByTagName(\"img\"); " +
                            "for(var i=0;i<objs.length;i++)  " +
                            "{    objs[i].onclick=function()   " +
                            "   {        window.imagelistner.openImage(this.src);      " +
                            "}  }" +
                            "})()");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    private void init() {
        // A null avatar hides the image view. An empty string leaves the view visible without
        // loading anything. Any other value is passed through CommonUtil.dealUrl before being
        // displayed.
        if(blog.user_avator == null){
            ivAuthor.setVisibility(View.GONE);
        }
        else if (!blog.user_avator.equals(""))
            ImageLoader.getInstance().displayImage(CommonUtil.dealUrl(blog.user_avator),ivAuthor);
        String html = blog.content;
        if (!html.startsWith("http")) {
            // Adds a width attribute to every img tag so images fit the view. For example, "<img
            // src=a>" becomes "<img width='100%'  src=a>". The about:blank base URL means relative
            // links have no host to resolve against.
            html = blog.content.replaceAll("<img", "<img width='100%' ");
            webView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(html);
            // For URL content, the page supplies its own heading, so the duplicate title, time,
            // author and tag row are hidden.
            tvNewTitle.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            tvAuthor.setVisibility(View.GONE);
            llTag.setVisibility(View.GONE);
        }
        tvTitle.setText(blog.title);
        tvNewTitle.setText(blog.title);
        tvTime.setText(blog.getDate());
        tvAuthor.setText(blog.user_nickname);
        // The collect count comes from fav_user, and the button starts selected when the logged-in
        // user's id is in that list.
        tvCollect.setText("" + blog.fav_user.size());
        if (AppConfig.getUser() != null && blog.fav_user.contains(AppConfig.getUser().id))
            tvCollect.setSelected(true);
        tvShare.setText("" + blog.share_count);

        // Comments are requested only after a post is available, because the request needs
        // blog.id.
        initComment();

    }

    public void collectClick(View view) {
        if (blog == null)
            return;
        if (AppConfig.getUser() == null)
            LoginActivity.startActivity(this);
        else {
            // The label and count change before the request is sent. For example, "5" unselected
            // becomes "6" selected. The count is parsed back from the label text, so it must stay
            // a plain integer.
            if (tvCollect.isSelected()) {
                tvCollect.setSelected(false);
                tvCollect.setText("" + (Integer.parseInt(tvCollect.getText().toString()) - 1));
            } else {
                tvCollect.setSelected(true);
                tvCollect.setText("" + (Integer.parseInt(tvCollect.getText().toString()) + 1));
            }
            Map m = new ArrayMap();
            m.put("blog", blog.id);
            // "unfav" is the opposite of the new selection state: true when the user has just
            // un-collected.
            m.put("unfav", !tvCollect.isSelected());
            RHttp.serve(InformationService.class).favBlog(AppConfig.getLoginUser().token, m)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<HttpResult<String>>() {
                        @Override
                        public void onNext(HttpResult<String> res) {
                            super.onNext(res);
                            if (res.errcode == 0) {
                                // fav_user is updated from the selection state at the moment the
                                // reply arrives, and only on errcode 0. The event then carries the
                                // id and the new state to other screens.
                                if (tvCollect.isSelected()) {
                                    blog.fav_user.add(AppConfig.getUser().id);
                                } else
                                    blog.fav_user.remove(AppConfig.getUser().id);

                                eventBus.post(new CollectBlogEvent(blog.id, tvCollect.isSelected()));
                            }
                        }
                    });

        }
    }

    public void shareClick(View view) {
        if (blog == null)
            return;
        if (AppConfig.getUser() == null)
            LoginActivity.startActivity(this);
        else
            ShareUtil.shareUrl(this, AppConfig.getSetting().url_base.get("blog") + "?id=" + blog.id,
                    blog.title,
                    CommonUtil.filterHtml(blog.content),
                    blog.getPoster(), new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA media) {
                            // The share is counted when sharing starts, not when it finishes, and
                            // the result, error and cancel callbacks do nothing.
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
        // Does nothing until comments have loaded. getReplays is called on every comment with the
        // full list. Only comments with an empty reply_to are collected as top-level entries to
        // pass on.
        if (comments != null) {
            List<Comment> cs = new ArrayList<>();
            for (Comment c : comments) {
                c.getReplays(comments);
                if (TextUtils.isEmpty(c.reply_to)) {
                    cs.add(c);
                }
            }

            Intent it = new Intent(this, CommentInformationActivity.class);
            // The comment screen receives the top-level comments, the post id, and isBlog set to
            // true.
            it.putExtra("comments", (Serializable) cs);
            it.putExtra("id", blog.id);
            it.putExtra("isBlog", true);
            startActivity(it);
        }
    }

    private void initComment() {
        RHttp.serve(InformationService.class).listCommentBlog(blog.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<List<Comment>>>() {
                    @Override
                    public void onNext(HttpResult<List<Comment>> res) {
                        super.onNext(res);
                        if (res.errcode == 0) {
                            comments = res.data;
                            // Reverses res.data in place; comments refers to the same list. The
                            // label shows the total count, replies included.
                            Collections.reverse(comments);
                            tvComment.setText("" + res.data.size());
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentEvent e) {
        // Reloads comments so the count reflects a comment posted from another screen.
        initComment();
    }

    public void countShare() {
        // Reads the logged-in user's token, so it relies on a user being set. shareClick only
        // reaches it after checking AppConfig.getUser().
        Map m = new ArrayMap();
        m.put("blog", blog.id);
        RHttp.serve(InformationService.class).shareBlog(AppConfig.getLoginUser().token, m)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<String>>() {
                    @Override
                    public void onNext(HttpResult<String> res) {
                        super.onNext(res);
                        if (res.errcode == 0) {
                            // On errcode 0, the local counter and label go up by one rather than
                            // being reloaded from the server.
                            blog.share_count += 1;
                            tvShare.setText("" + blog.share_count);
                        }
                    }
                });
    }

    /**
     * Object exposed to page scripts as window.imagelistner. It starts PreviewActivity with the
     * tapped image's URL in the "src" extra.
     */
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Without this annotation, the method cannot be called from JavaScript on API 17 and
         * later. The WebView calls it on its own background thread, not on the main thread.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            Intent intent = new Intent();
            intent.putExtra("src", img);
            intent.setClass(context, PreviewActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the WebView frees its native resources once the activity is gone.
        webView.destroy();
    }
}
