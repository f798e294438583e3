/*
 * Backs a settings screen that shows the external cache size and installed version name, clears
 * the cache after confirmation, sends user feedback to the server, and offers an app update. The
 * update path runs from checkClick, which stores the link in apkUrl, to downloadApk, which checks
 * storage permissions and enqueues a DownloadManager request, recording its id in downloadId.
 * CompleteReceiver is registered in onCreate and unregistered in onDestroy. It matches each
 * finished download against that id and opens the file with the package installer.
 */
package com.drarivel.pomegranate.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.drarivel.pomegranate.App;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;
import com.drarivel.pomegranate.utils.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

@SuppressWarnings({"unchecked", "deprecation"})
public class SetActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvCache)
    TextView tvCache;
    @BindView(R.id.tvVersion)
    TextView tvVersion;

    // downloadApk enqueues only when both permissions are held, and this same array is passed to
    // the request with code 1.
    private String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private String apkUrl;
    private DownloadManager downloadManager;
    // -1 means nothing has been enqueued yet. The receiver rejects -1 explicitly, so an unset id
    // never matches a broadcast.
    private long downloadId = -1;
    private CompleteReceiver completeReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Bytes are divided by 1024 twice to get megabytes. For example, 3,670,016 bytes gives
        // 3.5, shown as "3.5M", while 2,097,152 gives "2M" because the "0.##" pattern drops
        // trailing zeros.
        float size = CommonUtil.getFilesSize(App.context.getExternalCacheDir()) / 1024f / 1024f;
        DecimalFormat fnum = new DecimalFormat("0.##");
        tvCache.setText(fnum.format(size) + "M");

        try {
            // A NameNotFoundException is only logged, which leaves the version label with its
            // layout text.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvVersion.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        completeReceiver = new CompleteReceiver();
        // This registration is paired with unregisterReceiver in onDestroy, so each activity
        // instance removes the receiver it added.
        registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * 缓存清理
     */
    public void clearCacheClick(View view) {
        // The title reuses tvCache's text, so it shows the size from onCreate, or "0M" after an
        // earlier clear.
        new AlertDialog.Builder(this).setTitle("清除缓存(" + tvCache.getText() + ")")
                .setMessage("您确定要清除缓存吗?")
                .setPositiveButton("清除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        float size = CommonUtil.cleanCache();
                        DecimalFormat fnum = new DecimalFormat("0.##");
                        // The toast reports the amount returned by cleanCache, using the same
                        // pattern as the label. The label is then set to "0M" directly rather than
                        // measured again.
                        CommonUtil.showToast("共清除缓存: " + fnum.format(size) + "M");
                        tvCache.setText("0M");
                    }
                })
                .setNegativeButton("算了", null)
                .show();
    }

    /**
     * 关于
     */
    public void aboutClick(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * 帮助与反馈
     */
    public void helpClick(View view) {
        // Without a stored user, the login screen opens instead of the feedback dialog.
        if (AppConfig.getUser() == null) {
            LoginActivity.startActivity(this);
        } else {
            final EditText et = new EditText(this);
            new AlertDialog.Builder(this).setMessage("请输入您的反馈内容:")
                    .setView(et)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String str = et.getText().toString().trim();
                            // Blank or whitespace-only input is dropped with no request and no
                            // message.
                            if (!TextUtils.isEmpty(str)) {
                                Map map = new ArrayMap();
                                map.put("user_id", AppConfig.getUser().id);
                                map.put("content", str);
                                // The body carries the user id and the trimmed text, and the login
                                // token goes as a separate argument. Results are observed on the
                                // main thread so that the toast can be shown.
                                RHttp.serve(UserService.class).feedback(AppConfig.getLoginUser().token, map)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new MyObserver<HttpResult<String>>() {
                                            @Override
                                            public void onNext(HttpResult<String> result) {
                                                super.onNext(result);
                                                // The success toast appears only for errcode 0;
                                                // anything else is left to MyObserver.
                                                if (result.errcode == 0)
                                                    CommonUtil.showToast("反馈成功");
                                            }
                                        });
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * 检查新版本
     */
    public void checkClick(View view) {
        final String version = AppConfig.getSetting().version;
        final String url = (String) AppConfig.getSetting().app.get("android-link");
        // The dialog appears only when checkVersion accepts the server version and a download link
        // is present. Otherwise the user is told the app is current.
        if (!CommonUtil.checkVersion(version) || TextUtils.isEmpty(url)) {
            CommonUtil.showToast("当前版本为最新版本");
            return;
        }
        new AlertDialog.Builder(this).setMessage("发现新版本: " + version)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The url is stored in a field because downloadApk takes no arguments and
                        // may be invoked again by the permission library after a grant.
                        SetActivity.this.apkUrl = url;
                        downloadApk();
                    }
                })
                .setNegativeButton("以后再说", null)
                .setCancelable(false)
                .show();
    }

    // Code 1 matches the request below, so EasyPermissions calls this method again once every
    // permission in perms has been granted.
    @AfterPermissionGranted(1)
    public void downloadApk() {
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "", 1, perms);
            return;
        }
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        // The file goes to the public Downloads directory under a fixed name, and the notification
        // stays visible after completion.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "shilutiyu.apk");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        // CompleteReceiver compares broadcasts against this id so that it reacts only to this
        // download.
        downloadId = downloadManager.enqueue(request);
        CommonUtil.showToast("正在下载安装包, 请稍后...");
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A toast appears only on a permanent denial; an ordinary denial leaves the screen
        // unchanged.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            CommonUtil.showToast("权限被拒, 无法执行该操作, 请到权限管理修改权限");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(completeReceiver);
    }

    class CompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // This broadcast arrives for every DownloadManager download, so the id check
                // filters out the others. A null downloadManager means this activity never
                // enqueued anything.
                if (downloadManager != null && completeDownloadId != -1 && completeDownloadId == downloadId) {
                    Uri uri = downloadManager.getUriForDownloadedFile(completeDownloadId);
                    // A null uri means the manager has no file for this id, so nothing is opened.
                    if (uri == null) {
                        return;
                    }
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.addCategory(Intent.CATEGORY_DEFAULT);
                    // The package-archive MIME type lets the system route the downloaded file to
                    // an installer, and the intent is started from the broadcast's context with
                    // NEW_TASK.
                    it.setDataAndType(uri, "application/vnd.android.package-archive");
                    context.startActivity(it);
                }
            }
        }
    }
}
