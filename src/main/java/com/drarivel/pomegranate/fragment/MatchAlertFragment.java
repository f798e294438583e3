/*
 * Shows match reminder messages in a RecyclerView and hides tvEmpty once any message is shown.
 * After the activity is created, the list gets its adapter and obtainData picks a source from the
 * arguments. That source is either a serialized message list, or a server query of the user's
 * applications joined with the cached match list. Without arguments, it is ten rows built from
 * fixed text. The title comes from the title argument, with a fixed fallback.
 */
package com.drarivel.pomegranate.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.adapter.MatchAlertRecyclerAdapter;
import com.drarivel.pomegranate.entity.Apply;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.entity.Message;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class MatchAlertFragment extends IconFragment {

    @BindView(R.id.tvEmpty)
    TextView         tvEmpty;
    @BindView(R.id.recyclerView)
    RecyclerView     recyclerView;
    /**
     * The single adapter instance; obtainData only replaces its data.
     */
    private MatchAlertRecyclerAdapter adapter = new MatchAlertRecyclerAdapter();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bound views are used here, so this must run after the view exists; obtainData comes
        // last so the adapter is attached before data arrives.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        obtainData();
    }

    private void obtainData() {
        if (getArguments() != null) {
            // A non-null messages entry takes priority over the network; an empty list leaves the
            // adapter untouched and tvEmpty visible.
            if (getArguments().getSerializable("messages") != null) {
                List<Message> messages = (List<Message>) getArguments().getSerializable("messages");
                if (messages.size() > 0) {
                    adapter.setData(messages);
                    tvEmpty.setVisibility(View.GONE);
                }
            } else {
                // Sends the logged-in user's token; the observer runs on the main thread because
                // it updates the adapter and tvEmpty.
                RHttp.serve(UserService.class).searchApply(AppConfig.getLoginUser().token)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MyObserver<HttpResult<List<Apply>>>() {
                            @Override
                            public void onNext(HttpResult<List<Apply>> res) {
                                super.onNext(res);
                                // A nonzero errcode leaves the list as it was.
                                if (res.errcode == 0) {
                                    List<Message> msgs = new ArrayList<>();
                                    // Each application is matched against the cached matches by
                                    // race id. The break keeps only the first hit, and an
                                    // application with no matching match yields no message.
                                    for (Apply a : res.data) {
                                        for (Match m : AppConfig.getMatchs()) {
                                            if (a.race.equals(m.id)) {
                                                Message msg = new Message();
                                                msg.date = m.date_start;
                                                msg.img = m.getBannerUrl();
                                                msg.title = m.getTitle();
                                                // getDifferDay is negated before formatting: a
                                                // result of -3 gives "3", so the text says 3 days
                                                // remain, while 0 selects the fixed wording instead
                                                // of a count.
                                                String days = String.valueOf(-m.getDifferDay());
                                                if (days.equals("0")) {
                                                    days = "即将";
                                                } else {
                                                    days = "还差" + days + "天";
                                                }
                                                msg.content = "亲, 您好," +
                                                        " 你所报名的\"" + m.getTitle() + "\"" +
                                                        days + "开始";
                                                msgs.add(msg);
                                                break;
                                            }
                                        }
                                    }
                                    if (msgs.size() > 0) {
                                        adapter.setData(msgs);
                                        tvEmpty.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
            }
        } else {
            // Without arguments, the list gets ten identical rows from fixed strings and a
            // drawable URI, and tvEmpty is not changed.
            List<Message> data = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                Message m = new Message();
                m.title = "2017雅居乐环法中国赛挑战赛";
                m.content = "2017雅居乐环法中国赛挑战赛2017雅居乐环法中国赛挑战赛";
                m.img = "drawable://" + R.drawable.img_sample;
                m.date = 20170801;
                data.add(m);
            }
            adapter.setData(data);
        }
    }

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public int getSelectIcon() {
        return 0;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_match_alert;
    }

    /**
     * Null arguments make the lookup throw; that exception is swallowed, and it and an empty title
     * both fall back to the default title.
     */
    @Override
    public String getTitle() {
        try {
            String string = getArguments().getString("title");
            if (!TextUtils.isEmpty(string)) {
                return string;
            }
        } catch (Exception ex) {

        }
        return "参赛提醒";
    }
}
