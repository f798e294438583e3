package com.drarivel.pomegranate.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.Setting;

/**
 * 关于: what the server's settings hold about the app (banner, introduction, latest version,
 * phone, address, copyright), next to the installed version.
 */
public class AboutActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ivBanner)
    ImageView ivBanner;
    @BindView(R.id.tvVersion)
    TextView tvVersion;
    @BindView(R.id.tvNewVersion)
    TextView tvNewVersion;
    @BindView(R.id.tvAbout)
    TextView tvAbout;
    @BindView(R.id.tvPhone)
    TextView tvPhone;
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    @BindView(R.id.tvCopyright)
    TextView tvCopyright;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            tvVersion.setText("当前版本: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Setting setting = AppConfig.getSetting();
        if (setting.app != null && setting.app.get("banner") != null) {
            ImageLoader.getInstance().displayImage(setting.getAppBanner(), ivBanner);
        }
        tvNewVersion.setText("最新版本: " + setting.version);
        // about may hold html
        if (!TextUtils.isEmpty(setting.about)) {
            tvAbout.setText(Html.fromHtml(setting.about));
        }
        tvPhone.setText(setting.phone);
        tvAddress.setText(setting.address);
        tvCopyright.setText(setting.copyright);
    }
}
