/*
 * Shows a list of articles: either a list passed in through the intent, or pages fetched from the
 * server filtered by author, by category, or across all articles. When no list is passed,
 * obtainData requests one page at a time, appends it to the adapter and moves the skip offset
 * forward. The adapter's load-more callback calls obtainData again as the user scrolls. Tapping an
 * item opens ArticleActivity with that article. A CollectArticleEvent flips the current user's
 * favourite mark on the matching article and redraws the list.
 */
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
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareAPI;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.adapter.ArticleRecyclerAdapter;
import com.drarivel.pomegranate.adapter.RecycleViewDivider;
import com.drarivel.pomegranate.entity.Article;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.event.CollectArticleEvent;
import com.drarivel.pomegranate.net.InformationService;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.utils.JSONUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArticleListActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    private ArticleRecyclerAdapter adapter;
    /**
     * Offset sent with each page request. It starts at 0 and after each page is set from the
     * server's reply rather than counted locally.
     */
    private int skip;
    private String author;
    private String category;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_list);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The header is set in turn from title, author and category, so each later non-empty value
        // replaces the earlier one: when both author and category are given, the category is
        // shown.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title))
            tvTitle.setText(title);

        List<Article> articles = (List<Article>) getIntent().getSerializableExtra("articles");
        author = getIntent().getStringExtra("author");
        category = getIntent().getStringExtra("category");

        //是否显示作者名字
        if (!TextUtils.isEmpty(author)) {
            tvTitle.setText(author);
        }

        //是否显示栏目名字
        if (!TextUtils.isEmpty(category)) {
            tvTitle.setText(category);
        }

        // 没有传入文章列表时，需要请求数据
        if(articles == null) {
            // The first page is requested before the adapter is created. This works because
            // observeOn(mainThread) delivers the reply later on the main looper, after onCreate
            // has assigned the adapter field below.
            obtainData();
            adapter = new ArticleRecyclerAdapter();
            // Only a fetched list gets a load-more listener. A list passed in the intent is shown
            // whole, with no paging.
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    obtainData();
                }
            }, recyclerView);
        }
        else{
            // tvEmpty stays visible only when the passed list is empty.
            if (articles.size() > 0) {
                tvEmpty.setVisibility(View.GONE);
            }

            adapter = new ArticleRecyclerAdapter(articles);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent it = new Intent(ArticleListActivity.this, ArticleActivity.class);
                // getItem returns Object, so the item is cast to Serializable to select the
                // putExtra overload that stores it under "article".
                it.putExtra("article", (Serializable) adapter.getItem(position));
                startActivity(it);
            }
        });
    }

    private void obtainData() {
        // Only one filter is sent, and author wins over category. For example, author "x" with
        // category "y" sends {author: x, skip: n}. With neither set, the request sends "all"
        // instead.
        Map m = new ArrayMap();
        if (!TextUtils.isEmpty(author))
            m.put("author", author);
        else if (!TextUtils.isEmpty(category))
            m.put("category", category);
        else
            m.put("all", "true");
        m.put("skip", skip);


        RHttp.serve(InformationService.class).searchArticle(m)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<Map>>(true) {
                    @Override
                    public void onNext(HttpResult<Map> res) {
                        super.onNext(res);
                        if (res.errcode == 0) {
                            // The TypeToken keeps List<Article> as a runtime type, so the "items"
                            // entry of the untyped map can be written back to JSON and parsed into
                            // Article objects.
                            Type t = new TypeToken<List<Article>>() {}.getType();

                            List<Article> articles = JSONUtil.fromJson(JSONUtil.objectToJson(res.data.get("items")), t);
                            // A non-empty page lets the adapter ask for the next one. An empty
                            // page ends paging.
                            if (articles.size() > 0) {
                                tvEmpty.setVisibility(View.GONE);

                                adapter.loadMoreComplete();
                            } else {
                                adapter.loadMoreEnd();
                            }
                            // The next offset is the server's start plus the page size. For
                            // example, start 20 with 10 items gives 30, and an empty page leaves
                            // it at start. The number comes out of the untyped map and is cast as
                            // a Double.
                            skip = ((Double) res.data.get("start")).intValue() + articles.size();
                            adapter.addData(articles);
                        } else {
                            // A non-zero errcode and a transport error both put the adapter into
                            // its failed load-more state.
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        adapter.loadMoreFail();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK, so its share flows get the results returned
        // to this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CollectArticleEvent msg) {
        if (TextUtils.isEmpty(msg.id) || AppConfig.getUser() == null)
            return;
        for (Article m : adapter.getData()) {
            if (m.id.equals(msg.id)) {
                if (m.fav_user.contains(AppConfig.getUser().id)) {
                    m.fav_user.remove(AppConfig.getUser().id);
                } else
                    m.fav_user.add(AppConfig.getUser().id);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }
}
