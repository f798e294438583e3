/*
 * Loads the logged-in user's favourites and shows them in one list. Blogs, albums and articles are
 * merged into a single list of BaseEntity, sorted by date, and handed to CollectAdapter. The
 * empty-state label is hidden once at least one item arrives. The request runs once, from
 * onCreate, and the list is not refreshed afterwards.
 */
package com.drarivel.pomegranate.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.adapter.CollectAdapter;
import com.drarivel.pomegranate.adapter.RecycleViewDivider;
import com.drarivel.pomegranate.entity.BaseEntity;
import com.drarivel.pomegranate.entity.Favorites;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollectActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    /**
     * Built when the field is initialised, so it already exists when onCreate attaches it to the
     * RecyclerView.
     */
    private CollectAdapter adapter = new CollectAdapter(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        obtainData();
    }

    private void obtainData() {
        // Uses the logged-in user's token, so this screen expects a user to be signed in before it
        // opens.
        RHttp.serve(UserService.class).myFav(AppConfig.getLoginUser().token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<Favorites>>(true) {
                    @Override
                    public void onNext(HttpResult<Favorites> res) {
                        super.onNext(res);
                        if (res.errcode == 0) {
                            // Blogs, then albums, then articles are appended, but the sort below
                            // replaces that grouping with date order.
                            List<BaseEntity> data = new ArrayList<>();
                            data.addAll(res.data.blog);
                            data.addAll(res.data.album);
                            data.addAll(res.data.article);

                            Collections.sort(data, new Comparator<BaseEntity>() {
                                @Override
                                public int compare(BaseEntity o1, BaseEntity o2) {
                                    // Sorts ascending, so the oldest favourite comes first. For
                                    // example, dates 200 and 100 end up as 100, then 200.
                                    // Long.compare avoids the overflow a subtraction of two longs
                                    // could cause.
                                    return Long.compare(o1.longDate(), o2.longDate());
                                }
                            });
                            adapter.setData(data);
                            // tvEmpty stays visible when the list is empty or the request fails.
                            if (data.size() > 0) {
                                tvEmpty.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }
}
