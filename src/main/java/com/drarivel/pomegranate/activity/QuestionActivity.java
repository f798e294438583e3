/*
 * Shows a race's question list passed in by the caller, lets the user filter it by keyword and
 * submit a new question to the server. The full list arrives once through the intent and is kept
 * in data, while the adapter is handed either that list or a filtered copy of it. The search row
 * is opened by the search icon and closed by the cancel label, whose text doubles as a mode flag:
 * typing switches it from cancel to search. Submitting requires a logged-in user; otherwise the
 * login screen is opened instead.
 */
package com.drarivel.pomegranate.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.adapter.QuestionRecyclerAdapter;
import com.drarivel.pomegranate.adapter.RecycleViewDivider;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.utils.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ivSearch)
    ImageView ivSearch;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.tvCancel)
    TextView tvCancel;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.etQuestion)
    EditText etQuestion;
    /**
     * Created once and reused; every change of the visible list goes through adapter.setData
     * rather than a new adapter.
     */
    private QuestionRecyclerAdapter adapter = new QuestionRecyclerAdapter();
    /**
     * Unfiltered question list from the intent; it is never replaced, so it is the source for
     * every filter and for the reset on cancel.
     */
    private List<Map> data;
    /**
     * Race id from the intent, sent as "race" with each submitted question.
     */
    private String raceId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        raceId = getIntent().getStringExtra("raceId");
        // Each map is expected to carry a "q" entry, which searchData reads with toString().
        data= (List<Map>) getIntent().getSerializableExtra("question");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));
        adapter.setData(data);


        // The keyboard search action or an Enter key filters by the trimmed text; returning true
        // consumes the event so the keyboard does not act on it further.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String keyword = v.getText().toString().trim();
                    searchData(keyword);
                    flag = true;

                }
                return flag;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override

            public void afterTextChanged(Editable editable) {
                // The label text is the state cancelClick tests: empty input shows "取消" (close the
                // search row), any input shows "搜索" (run a search).
                if (TextUtils.isEmpty(editable)) {
                    tvCancel.setText("取消");
                } else {
                    tvCancel.setText("搜索");
                }
            }
        });
    }

    /**
     * Empty text restores the full list; otherwise keeps, in original order, the maps whose "q"
     * text contains the keyword as a case-sensitive substring, e.g. "fee" keeps "entry fee?" but
     * not "Fee?".
     */
    private void searchData(String text) {
        if (TextUtils.isEmpty(text)) {
            adapter.setData(data);
        } else {
            List<Map> list = new ArrayList<>();
            for (Map m : data) {
                if (m.get("q").toString().contains(text)) {
                    list.add(m);
                }
            }
            adapter.setData(list);
        }
    }

    /**
     * Swaps the title and the search icon for the edit field and the cancel label.
     */
    @OnClick(R.id.ivSearch)
    public void searchClick(View view) {
        view.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);
        etSearch.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.tvCancel)
    public void cancelClick(TextView view) {
        // Compared against the exact string set in afterTextChanged, so both places must use the
        // same literal.
        if (view.getText().equals("搜索")) {
            String key = etSearch.getText().toString().trim();
            searchData(key);
        } else {
            // Undoes searchClick and shows the full list again; the typed text stays in etSearch.
            view.setVisibility(View.GONE);
            etSearch.setVisibility(View.GONE);
            ivSearch.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);

            adapter.setData(data);
        }
    }

    /**
     * Blank input does nothing; with no user the login screen opens, otherwise the race id and the
     * untrimmed question text are posted with the login token.
     */
    public void questionClick(View view) {
        if (!TextUtils.isEmpty(etQuestion.getText())) {
            if (AppConfig.getUser() == null) {
                LoginActivity.startActivity(this);
            } else {
                Map m = new ArrayMap();
                m.put("race", raceId);
                m.put("content", etQuestion.getText().toString());
                RHttp.serve(MatchService.class).askRace(AppConfig.getLoginUser().token, m)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MyObserver<HttpResult<String>>() {
                            @Override
                            public void onNext(HttpResult<String> res) {
                                super.onNext(res);
                                // Only success shows a toast; the input is not cleared and other
                                // results are left to MyObserver's own handling.
                                if (res.errcode == 0) {
                                    CommonUtil.showToast("提问成功");
                                }
                            }
                        });
            }
        }
    }
}
