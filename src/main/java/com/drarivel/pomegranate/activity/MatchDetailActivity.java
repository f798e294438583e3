package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.adapter.AlbumRecyclerAdapter;
import com.drarivel.pomegranate.adapter.CommentAdapter;
import com.drarivel.pomegranate.entity.Album;
import com.drarivel.pomegranate.entity.Comment;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.event.CollectEvent;
import com.drarivel.pomegranate.event.CommentEvent;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.utils.CommonUtil;
import com.drarivel.pomegranate.utils.ShareUtil;
import com.drarivel.pomegranate.widget.GradeStartLayout;
import com.drarivel.pomegranate.widget.ImageSlideLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 赛事详情：按 "matchId" 从服务器取赛事。显示标题、比赛/报名时间、地点、评分、轮播图、详情、相册、评论，
 * 可收藏、分享、评论、查看问答，报名中（status 为 "opened"）的赛事可报名。
 */
public class MatchDetailActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.flBanner)
    FrameLayout flBanner;
    @BindView(R.id.tvMatchTitle)
    TextView tvMatchTitle;
    @BindView(R.id.tvRaceDate)
    TextView tvRaceDate;
    @BindView(R.id.tvApplyDate)
    TextView tvApplyDate;
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    @BindView(R.id.gsGrade)
    GradeStartLayout gsGrade;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.rvAlbum)
    RecyclerView rvAlbum;
    @BindView(R.id.tvQuestion)
    TextView tvQuestion;
    @BindView(R.id.tvCommentCount)
    TextView tvCommentCount;
    @BindView(R.id.rvComment)
    RecyclerView rvComment;
    @BindView(R.id.tvCollect)
    TextView tvCollect;
    @BindView(R.id.tvShare)
    TextView tvShare;
    @BindView(R.id.tvApply)
    TextView tvApply;

    private Match match;
    private List<Comment> comments;
    private AlbumRecyclerAdapter albumAdapter = new AlbumRecyclerAdapter(this);
    private CommentAdapter commentAdapter = new CommentAdapter(false);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_detail);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rvAlbum.setLayoutManager(new LinearLayoutManager(this));
        rvAlbum.setNestedScrollingEnabled(false);
        rvAlbum.setAdapter(albumAdapter);
        rvComment.setLayoutManager(new LinearLayoutManager(this));
        rvComment.setNestedScrollingEnabled(false);
        rvComment.setAdapter(commentAdapter);

        String id = getIntent().getStringExtra("matchId");
        RHttp.serve(MatchService.class).race(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<Match>>(true) {
                    @Override
                    public void onNext(HttpResult<Match> res) {
                        super.onNext(res);
                        if (res.errcode == 0 && res.data != null) {
                            match = res.data;
                            init();
                        }
                    }
                });
    }

    private void init() {
        tvTitle.setText(match.getTitle());
        tvMatchTitle.setText(match.getTitle());
        tvRaceDate.setText("比赛时间: " + match.getRaceDate());
        if (match.apply != null)
            tvApplyDate.setText("报名时间: " + match.getApplyDate());
        tvAddress.setText(match.address);
        gsGrade.setGrade(match.rate);
        if (!TextUtils.isEmpty(match.detail)) {
            // 详情是 html，图片按屏幕宽度显示，相对地址按服务器地址解析
            String html = match.detail.replaceAll("<img", "<img width='100%' ");
            webView.loadDataWithBaseURL(CommonUtil.dealUrl("/"), html, "text/html", "utf-8", null);
        }
        initBanner();
        albumAdapter.setData(match.album);

        tvQuestion.setText("问答(" + getQuestions().size() + ")");
        tvCollect.setText("" + match.fav_user.size());
        tvCollect.setSelected(AppConfig.getUser() != null && match.fav_user.contains(AppConfig.getUser().id));
        tvShare.setText("" + match.share_count);
        // 只有报名中的赛事可以报名
        tvApply.setVisibility("opened".equals(match.status) ? View.VISIBLE : View.GONE);
        initComment();
    }

    /**
     * 轮播图：相册中的封面图（最多 3 张）；没有相册图时用赛事的 banner。
     * ImageSlideLayout 一显示就开始轮播，必须先有子 View，所以放好图片后再加入界面。
     */
    private void initBanner() {
        List<String> srcs = new ArrayList<>();
        if (match.album != null)
            srcs = Album.getHomeAlbum(match.album);
        if (srcs.isEmpty() && match.banner != null)
            srcs.add(match.getBannerUrl());
        if (srcs.isEmpty())
            return;
        ImageSlideLayout slide = new ImageSlideLayout(this);
        for (String src : srcs) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(src, iv);
            // 最上层（最后一个子 View）先显示，所以依次放到底下：第一张在最上面
            slide.addView(iv, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        flBanner.removeAllViews();
        flBanner.addView(slide, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * question 的每个值是一条问答（含 "q"）。
     */
    private List<Map> getQuestions() {
        List<Map> list = new ArrayList<>();
        if (match.question != null) {
            for (Object o : match.question.values()) {
                list.add((Map) o);
            }
        }
        return list;
    }

    private void initComment() {
        RHttp.serve(MatchService.class).commentList(match.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<List<Comment>>>() {
                    @Override
                    public void onNext(HttpResult<List<Comment>> res) {
                        super.onNext(res);
                        if (res.errcode == 0 && res.data != null) {
                            comments = res.data;
                            Collections.reverse(comments);
                            // 列表只放顶层评论，回复先从全部评论中挂到各自的 replays 上
                            List<Comment> cs = new ArrayList<>();
                            for (Comment c : comments) {
                                c.getReplays(comments);
                                if (TextUtils.isEmpty(c.reply_to)) {
                                    cs.add(c);
                                }
                            }
                            tvCommentCount.setText("评论(" + cs.size() + ")");
                            commentAdapter.setData(cs);
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentEvent e) {
        if (match == null)
            return;
        if (e.praise && e.comment != null) {
            // 点赞只改数量，不必重新获取
            if (comments != null) {
                for (Comment c : comments) {
                    if (c.id != null && c.id.equals(e.comment.id)) {
                        c.like_count = e.comment.like_count;
                    }
                }
                // setData 重新读取已赞列表，刚点的赞随之显示
                commentAdapter.setData(commentAdapter.getData());
            }
        } else
            initComment();
    }

    public void collectClick(View view) {
        if (match == null)
            return;
        if (AppConfig.getUser() == null) {
            LoginActivity.startActivity(this);
            return;
        }
        if (tvCollect.isSelected()) {
            tvCollect.setSelected(false);
            tvCollect.setText("" + (Integer.parseInt(tvCollect.getText().toString()) - 1));
        } else {
            tvCollect.setSelected(true);
            tvCollect.setText("" + (Integer.parseInt(tvCollect.getText().toString()) + 1));
        }
        final boolean isCollect = tvCollect.isSelected();
        Map m = new ArrayMap();
        m.put("race", match.id);
        m.put("unfav", !isCollect);
        RHttp.serve(MatchService.class).favRace(AppConfig.getLoginUser().token, m)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<String>>(true) {
                    @Override
                    public void onNext(HttpResult<String> res) {
                        super.onNext(res);
                        if (res.errcode == 0) {
                            if (isCollect) {
                                if (!match.fav_user.contains(AppConfig.getUser().id))
                                    match.fav_user.add(AppConfig.getUser().id);
                            } else
                                match.fav_user.remove(AppConfig.getUser().id);
                            eventBus.post(new CollectEvent(match.id, isCollect));
                        }
                    }
                });
    }

    public void shareClick(View view) {
        if (match == null)
            return;
        if (AppConfig.getUser() == null) {
            LoginActivity.startActivity(this);
            return;
        }
        ShareUtil.shareUrl(this, AppConfig.getSetting().url_base.get("race") + "?id=" + match.id,
                match.getTitle(),
                match.info,
                match.banner == null ? null : match.getBannerUrl(),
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

    public void countShare() {
        Map m = new ArrayMap();
        m.put("race", match.id);
        RHttp.serve(MatchService.class).shareRace(AppConfig.getLoginUser().token, m)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<String>>() {
                    @Override
                    public void onNext(HttpResult<String> res) {
                        super.onNext(res);
                        if (res.errcode == 0) {
                            match.share_count += 1;
                            tvShare.setText("" + match.share_count);
                        }
                    }
                });
    }

    public void commentClick(View view) {
        if (match == null)
            return;
        if (AppConfig.getUser() == null) {
            LoginActivity.startActivity(this);
        } else {
            Intent it = new Intent(this, CommentActivity.class);
            it.putExtra("match", match);
            startActivity(it);
        }
    }

    public void questionClick(View view) {
        if (match == null)
            return;
        Intent it = new Intent(this, QuestionActivity.class);
        it.putExtra("question", (Serializable) getQuestions());
        it.putExtra("raceId", match.id);
        startActivity(it);
    }

    public void applyClick(View view) {
        if (match == null)
            return;
        // 登录检查在 ApplyActivity 中
        Intent it = new Intent(this, ApplyActivity.class);
        it.putExtra("apply", (Serializable) match.apply);
        it.putExtra("raceId", match.id);
        ApplyActivity.apply = match.apply;
        startActivity(it);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
