package com.drarivel.pomegranate.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.fragment.ApplyInfoFragment;
import com.drarivel.pomegranate.fragment.ApplyPayFragment;

import java.util.Map;

/**
 * 赛事报名: ApplyInfoFragment(报名表) in flContent; once "apply" returns the order, the form
 * replaces itself with ApplyPayFragment and sets tvTitle.
 * Extras: "raceId" (read by ApplyInfoFragment) and "apply" (the race's apply map, also handed over
 * in the static field, which is what the form reads).
 */
public class ApplyActivity extends BaseActivity {
    /**
     * The race's apply settings (field, group, agreement) that ApplyInfoFragment builds its form
     * from.
     */
    public static Map apply;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    public TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 报名需要登录(表单从当前用户预填)
        if (AppConfig.getUser() == null) {
            LoginActivity.startActivity(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_apply);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every caller sets the static field, which keeps the field order; a parcelled extra comes
        // back as a HashMap, so it serves only when the field is empty (a new process).
        if (apply == null) {
            apply = (Map) getIntent().getSerializableExtra("apply");
        }

        if (savedInstanceState == null) {
            tvTitle.setText("报名信息");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flContent, new ApplyInfoFragment())
                    .commit();
        } else {
            // The fragment manager restored the current step.
            tvTitle.setText(getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof ApplyPayFragment
                    ? "报名支付" : "报名信息");
        }
    }
}
