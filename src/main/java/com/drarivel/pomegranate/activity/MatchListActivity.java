package com.drarivel.pomegranate.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.adapter.MatchRecyclerAdapter;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.event.CollectEvent;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 赛事列表：显示调用方传来的 "matchs"，标题 "title"，日期 "date"（如赛程中某一天）。
 */
public class MatchListActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private MatchRecyclerAdapter adapter = new MatchRecyclerAdapter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_list);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle.setText(getIntent().getStringExtra("title"));
        tvDate.setText(getIntent().getStringExtra("date"));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.setData((List<Match>) getIntent().getSerializableExtra("matchs"));
    }

    /**
     * 在赛事详情中收藏或取消后，列表中的同一赛事随之更新（重复的事件不会重复添加）。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CollectEvent msg) {
        if (AppConfig.getUser() == null)
            return;
        for (Match m : adapter.getData()) {
            if (m.id.equals(msg.raceId)) {
                if (!msg.isCollect)
                    m.fav_user.remove(AppConfig.getUser().id);
                else if (!m.fav_user.contains(AppConfig.getUser().id))
                    m.fav_user.add(AppConfig.getUser().id);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }
}
