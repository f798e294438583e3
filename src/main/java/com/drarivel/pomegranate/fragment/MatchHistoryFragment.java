/*
 * Lists the logged-in user's match applications. After the activity is created, it attaches the
 * adapter and asks the server for the applications. Each one is linked to its entry in the cached
 * match list and handed to the adapter on the main thread. The title comes from the arguments,
 * with a default.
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
import com.drarivel.pomegranate.adapter.MatchHistoryRecyclerAdapter;
import com.drarivel.pomegranate.entity.Apply;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class MatchHistoryFragment extends IconFragment {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.tvEmpty)
    TextView tvEmpty;

    private MatchHistoryRecyclerAdapter adapter = new MatchHistoryRecyclerAdapter();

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
        obtainData();
    }

    private void obtainData() {
        // The request starts from onActivityCreated; results are handled on the main thread
        // because they touch tvEmpty and the adapter.
        RHttp.serve(UserService.class).searchApply(AppConfig.getLoginUser().token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<List<Apply>>>() {
                    @Override
                    public void onNext(HttpResult<List<Apply>> res) {
                        super.onNext(res);
                        if (res.errcode == 0) {
                            // tvEmpty is hidden as soon as the list is non-empty, before any
                            // linking.
                            if (res.data.size() > 0) {
                                tvEmpty.setVisibility(View.GONE);
                            }
                            // Linking stops at the first match with the same id; an application
                            // with no such match keeps its match field unchanged.
                            for (Apply a : res.data) {
                                for (Match m : AppConfig.getMatchs()) {
                                    if (a.race.equals(m.id)) {
                                        a.match = m;
                                        break;
                                    }
                                }
                            }
                            // The adapter receives the server's list itself, with match filled in
                            // place.
                            adapter.setData(res.data);
                        }
                    }
                });
    }

    /**
     * Null arguments and an empty title both fall back to the default title.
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
        return "参赛足迹";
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
}
