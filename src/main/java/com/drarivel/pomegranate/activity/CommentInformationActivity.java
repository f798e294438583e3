/*
 * Shows a list of comments handed over through the intent and lets a logged-in user add one to a
 * blog post or an article. A non-empty "title" extra switches the screen to reply mode, which
 * changes both the adapter layout and where new comments are inserted. A successful send updates
 * the list locally and broadcasts a CommentEvent. Incoming CommentEvents update like counts or
 * attach replies to their parent comment.
 */
package com.drarivel.pomegranate.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.drarivel.pomegranate.net.InformationService;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.utils.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentInformationActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.etComment)
    EditText etComment;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private CommentAdapter adapter;
    private boolean isReply;
    /**
     * The same list object given to the adapter, so changing it in place followed by
     * notifyDataSetChanged is enough to redraw.
     */
    private List<Comment> data;
    private String id;
    /**
     * Id of the comment being replied to; copied into reply_to on each new comment and may be
     * null.
     */
    private String replayId;
    private boolean isBlog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_information);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        data = (List<Comment>) getIntent().getSerializableExtra("comments");
        String title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        replayId = getIntent().getStringExtra("replayId");
        isBlog = getIntent().getBooleanExtra("isBlog", false);
        isReply = false;
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            // A title is only passed when replying, so having one is what turns on reply mode.
            isReply = true;
        }
        adapter = new CommentAdapter(isReply);
        recyclerView.setAdapter(adapter);
        adapter.setData(data);
    }

    public void sendClick(View view) {
        if (AppConfig.getUser() == null) {
            // Without a user the login screen is opened and nothing is sent.
            LoginActivity.startActivity(this);
        } else {
            if (TextUtils.isEmpty(etComment.getText())) return;
            Comment c = new Comment();
            // Both blog and article get the same id, so one Comment object works for either
            // endpoint chosen below.
            c.blog = id;
            c.article = id;
            c.content = etComment.getText().toString();
            c.reply_to = replayId;
            if (isBlog) {
                RHttp.serve(InformationService.class).commentBlog(AppConfig.getLoginUser().token, c)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CommentObserver(c));
            } else {
                RHttp.serve(InformationService.class).commentArticle(AppConfig.getLoginUser().token, c)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CommentObserver(c));
            }
        }
    }

    class CommentObserver extends MyObserver<HttpResult<String>> {
        private Comment c;

        CommentObserver(Comment c) {
            super(true);
            this.c = c;
        }

        @Override
        public void onNext(HttpResult<String> res) {
            super.onNext(res);
            if (res.errcode == 0) {
                CommonUtil.showToast("评论成功");
                c.user_avator = AppConfig.getUser().avator;
                c.user_nickname = AppConfig.getUser().nickname;
                c.date = System.currentTimeMillis();
                c.like_count = 0;
                c.id = res.id;
                // In reply mode the new comment goes to index 1, below the first item; otherwise
                // it goes to the top.
                data.add(isReply ? 1 : 0, c);
                adapter.notifyDataSetChanged();
                etComment.setText("");
                // Other screens learn about the new comment through this event, and they link it
                // to its parent by reply_to.
                eventBus.post(new CommentEvent(c));
                // The input is cleared and the keyboard hidden only on success, so failed text
                // stays for a retry.
                CommonUtil.hideInput(CommentInformationActivity.this);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentEvent ce) {
        // Events without a comment, such as the one CommentActivity posts, are ignored here.
        if (ce.comment != null) {
            for (Comment c : data) {
                // A praise event only copies the new like_count onto the top-level comment or
                // reply with the same id.
                if (ce.praise) {
                    if (c.id.equals(ce.comment.id)) {
                        c.like_count = ce.comment.like_count;
                    }
                    for (Comment rc : c.getReplays(data)) {
                        if (rc.id.equals(ce.comment.id)) {
                            rc.like_count = ce.comment.like_count;
                        }
                    }
                } else {
                    // The contains check stops the same reply from being added twice when more
                    // than one event arrives for it.
                    if (c.id.equals(ce.comment.reply_to) && !c.replays.contains(ce.comment)) {
                        c.replays.add(ce.comment);
                    }
                }
            }
            adapter.setData(data);
        }
    }
}
