/*
 * Shows a match list passed in through the matchs argument. Each match's favourite users are kept
 * in step with CollectEvent posts. The adapter is attached in onActivityCreated, and events edit
 * the same Match objects the adapter holds before refreshing it.
 */
package com.drarivel.pomegranate.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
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

public class MatchListFragment extends IconFragment {

    @BindView(R.id.tvEmpty)
    TextView tvEmpty;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private MatchRecyclerAdapter adapter = new MatchRecyclerAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Missing arguments or a missing list make this block throw; the exception is ignored and
        // tvEmpty stays visible.
        try {
            List<Match> matchs = (List<Match>) getArguments().getSerializable("matchs");
            adapter.setData(matchs);
            if (matchs.size() > 0) {
                tvEmpty.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public String getTitle() {
        try {
            String string = getArguments().getString("title");
            if (!TextUtils.isEmpty(string)) {
                return string;
            }
        } catch (Exception ex) {

        }
        return "赛事列表";
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_match_list;
    }

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public int getSelectIcon() {
        return 0;
    }

    /**
     * Delivered on the main thread and acts only while isShow is false, editing the Match objects
     * held by the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CollectEvent msg) {
        if (!isShow) {
            for (Match m : adapter.getData()) {
                // Stops at the first match whose id equals the event's race id.
                if (m.id.equals(msg.raceId)) {
                    if (msg.isCollect) {
                        // The contains check keeps the current user's id from being added twice.
                        if (!m.fav_user.contains(AppConfig.getUser().id)) {
                            m.fav_user.add(AppConfig.getUser().id);
                        }
                    } else {
                        m.fav_user.remove(AppConfig.getUser().id);
                    }
                    break;
                }
            }
            // Refreshes the list even when no match had that id.
            adapter.notifyDataSetChanged();
        }
    }
}
