/*
 * Match search screen: the user types a keyword or taps a saved history word or a server-provided
 * hot word, and the matching races are fetched and listed. History is a most-recent-first list of
 * up to 30 words stored in preferences under "SEARCH_HISTORY"; both the keyboard action and the
 * toolbar search item update it, save it and then search. Hot words are loaded once in init and
 * shown as chips in their own flow layout. Each successful non-empty search installs a fresh
 * adapter on the recycler view.
 */
package com.drarivel.pomegranate.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.adapter.MatchRecyclerAdapter;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.utils.CommonUtil;
import com.drarivel.pomegranate.utils.PreferenceUtil;
import com.drarivel.pomegranate.widget.FlowLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchMatchActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.flHotKey)
    FlowLayout flHotKey;
    @BindView(R.id.flHistory)
    FlowLayout flHistory;
    /**
     * Hot words from the last successful hotKeyword response; null until it arrives.
     */
    private List<String> hotWord;
    /**
     * Search history, newest first; the same list object is edited in place and written back to
     * preferences after each change.
     */
    private List<String> historys;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_match);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The stored value is absent on first use, so null is replaced by an empty list to keep
        // later add and clear calls working.
        historys = (List<String>) PreferenceUtil.getObject("SEARCH_HISTORY",
                new TypeToken<List<String>>() {
                }.getType());
        if (historys == null) {
            historys = new ArrayList<>();
        }
        // One chip per saved word, in stored order; tapping a chip fills the field and searches
        // but does not reorder or save history.
        for (String key : historys) {
            final TextView tv = new TextView(this);
            tv.setText(key);
            tv.setBackground(getResources().getDrawable(R.drawable.bg_title_search));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String word = tv.getText().toString();
                    etSearch.setText(word);
                    searchData(word);
                }
            });
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            // 6dp margin on every side, converted to pixels.
            int m = (int) CommonUtil.dp2px(6);
            params.setMargins(m, m, m, m);
            flHistory.addView(tv, params);
        }

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Blank or whitespace-only input is consumed without searching or saving.
                    if (TextUtils.isEmpty(v.getText().toString().trim())) {
                        return true;
                    }
                    // Unlike the toolbar path, the untrimmed field text is what gets stored and
                    // searched here.
                    String text = etSearch.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        return flag;
                    }

                    // A repeated word is moved to the front instead of stored twice. With 30 saved
                    // words a new one makes 31, and removing index 30 drops the oldest, keeping
                    // the cap at 30.
                    if (historys.contains(text)) {
                        historys.remove(text);
                    }
                    historys.add(0, text);
                    if (historys.size() > 30) {
                        historys.remove(30);
                    }
                    PreferenceUtil.putObject("SEARCH_HISTORY", historys);
                    searchData(text);
                    flag = true;
                }
                return flag;
            }
        });

        init();
    }

    /**
     * Hides the keyboard, then posts the keyword; an empty result only shows a toast and leaves
     * the previous list on screen.
     */
    private void searchData(String word) {
        CommonUtil.hideInput(this);
        Map m = new ArrayMap();
        m.put("keyword", word);
        RHttp.serve(MatchService.class).searchRace(m)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<List<Match>>>(true) {
                    @Override
                    public void onNext(HttpResult<List<Match>> res) {
                        super.onNext(res);
                        if (res.errcode == 0) {
                            if (res.data.size() == 0) {
                                CommonUtil.showToast("未找到相关数据");
                            } else {
                                initData(res.data);
                            }
                        }
                    }
                });
    }

    /**
     * Builds a new adapter and layout manager for every result set rather than updating an
     * existing adapter.
     */
    private void initData(List<Match> ms) {
        MatchRecyclerAdapter adapter = new MatchRecyclerAdapter();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.setData(ms);
    }

    /**
     * Requests the hot words once; if errcode is not 0 the hot-word area stays empty.
     */
    private void init() {
        RHttp.serve(MatchService.class).hotKeyword()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<List<String>>>() {
                    @Override
                    public void onNext(HttpResult<List<String>> res) {
                        super.onNext(res);
                        if (res.errcode == 0) {
                            hotWord = res.data;
                            for (String key : hotWord) {
                                final TextView tv = new TextView(SearchMatchActivity.this);
                                tv.setText(key);
                                tv.setBackground(getResources().getDrawable(R.drawable.bg_title_search));
                                tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String word = tv.getText().toString();
                                        etSearch.setText(word);
                                        searchData(word);
                                    }
                                });
                                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                                        ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                                int m = (int) CommonUtil.dp2px(6);
                                params.setMargins(m, m, m, m);
                                flHotKey.addView(tv, params);
                            }
                        }
                    }
                });
    }

    /**
     * After confirmation, empties the list, saves the empty list so the history stays gone on the
     * next start, and removes the chips; the negative button just closes the dialog.
     */
    public void deleteHistoryClick(View view) {
        new AlertDialog.Builder(this)
                .setMessage("您确定删除搜索历史吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        historys.clear();
                        PreferenceUtil.putObject("SEARCH_HISTORY", historys);
                        flHistory.removeAllViews();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_match_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Same move-to-front and 30-item cap as the keyboard path, but on the trimmed text; an
        // empty field is consumed without searching.
        if (id == R.id.action_search) {
            String text = etSearch.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return true;
            }

            if (historys.contains(text)) {
                historys.remove(text);
            }
            historys.add(0, text);
            if (historys.size() > 30) {
                historys.remove(30);
            }
            PreferenceUtil.putObject("SEARCH_HISTORY", historys);
            searchData(text);
        }

        // After searching, the result of the superclass handler is still returned.
        return super.onOptionsItemSelected(item);
    }
}
