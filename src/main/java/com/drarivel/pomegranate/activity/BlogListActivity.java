package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.umeng.socialize.UMShareAPI;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.adapter.BlogRecyclerAdapter;
import com.drarivel.pomegranate.adapter.RecycleViewDivider;
import com.drarivel.pomegranate.entity.Blog;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.event.CollectBlogEvent;
import com.drarivel.pomegranate.net.InformationService;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的博客: the logged-in user's own blogs (search_blog by "user"). Each row can be favourited,
 * shared and opened (BlogRecyclerAdapter).
 */
public class BlogListActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    private BlogRecyclerAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_list);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvTitle.setText("我的博客");

        // The activity is needed for sharing from a row.
        adapter = new BlogRecyclerAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));

        obtainData();
    }

    private void obtainData() {
        Map m = new ArrayMap();
        m.put("user", AppConfig.getUser().id);
        RHttp.serve(InformationService.class).searchBlog(m)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<List<Blog>>>(true) {
                    @Override
                    public void onNext(HttpResult<List<Blog>> res) {
                        super.onNext(res);
                        if (res.errcode == 0) {
                            tvEmpty.setVisibility(res.data.size() > 0 ? View.GONE : View.VISIBLE);
                            adapter.setData(res.data);
                        }
                    }
                });
    }

    /**
     * A blog opened from this list and (un)favourited there: the row shows the new state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CollectBlogEvent e) {
        if (e.id == null || AppConfig.getUser() == null)
            return;
        String uid = AppConfig.getUser().id;
        for (Blog b : adapter.getData()) {
            if (b.id.equals(e.id)) {
                if (e.isCollect) {
                    if (!b.fav_user.contains(uid))
                        b.fav_user.add(uid);
                } else {
                    b.fav_user.remove(uid);
                }
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
