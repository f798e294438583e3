package com.drarivel.pomegranate.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.adapter.CommentAdapter;
import com.drarivel.pomegranate.entity.Comment;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.event.CommentEvent;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.utils.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 赛事评论的全部回复："comments" 第 0 条是被回复的评论，其后是它的回复；"title" 是标题。
 * 回复经 commentRace 发出，reply_to 为第 0 条评论的 id。
 */
public class AllCommentActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.etComment)
    EditText etComment;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private CommentAdapter adapter = new CommentAdapter(true);
    private List<Comment> data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_comment);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        data = (List<Comment>) getIntent().getSerializableExtra("comments");
        tvTitle.setText(getIntent().getStringExtra("title"));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.setData(data);
    }

    /**
     * 点赞（CommentAdapter 发出的事件）后重新放入数据：读取已赞列表，显示新的赞数和状态。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentEvent e) {
        if (e.praise)
            adapter.setData(data);
    }

    public void sendClick(View view) {
        if (AppConfig.getUser() == null) {
            LoginActivity.startActivity(this);
            return;
        }
        if (TextUtils.isEmpty(etComment.getText()) || data == null || data.isEmpty())
            return;
        Comment parent = data.get(0);
        final Comment c = new Comment();
        c.race = parent.race;
        c.reply_to = parent.id;
        c.content = etComment.getText().toString();
        Map m = new ArrayMap();
        m.put("race", c.race);
        m.put("reply_to", c.reply_to);
        m.put("content", c.content);
        RHttp.serve(MatchService.class).commentRace(AppConfig.getLoginUser().token, m)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<String>>(true) {
                    @Override
                    public void onNext(HttpResult<String> res) {
                        super.onNext(res);
                        if (res.errcode == 0) {
                            CommonUtil.showToast("回复成功");
                            c.id = res.id;
                            c.user = AppConfig.getUser().id;
                            c.user_avator = AppConfig.getUser().avator;
                            c.user_nickname = AppConfig.getUser().nickname;
                            c.date = System.currentTimeMillis();
                            // 新回复排在被回复的评论之后
                            data.add(1, c);
                            adapter.notifyDataSetChanged();
                            etComment.setText("");
                            eventBus.post(new CommentEvent(c));
                            CommonUtil.hideInput(AllCommentActivity.this);
                        }
                    }
                });
    }
}
