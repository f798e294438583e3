/*
 * Walks SetActivity's rows with UiTest's helpers: a row is tapped by its label, the latest dialog
 * is answered and the latest toast is read. feedback() opens the feedback dialog, types into its
 * custom EditText and confirms. update() accepts the update and then answers the storage request
 * by calling onRequestPermissionsResult itself. When granting, it first grants the permissions on
 * the shadow application. The test checks the cache size before and after clearing, the about
 * screen, feedback sending and whether a download is queued.
 */
package com.drarivel.pomegranate.activity;

import android.app.DownloadManager;
import android.widget.EditText;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** 设置: cache size and clearing, about, feedback, and the version check with its download. */
public class SetActivityTest extends UiTest {
    private static void feedback(SetActivity a, String text) {
        tap(a, "帮助与反馈");
        custom(EditText.class).setText(text);
        ok();
    }

    /** Takes the update, then answers the storage request. */
    private static void update(SetActivity a, boolean grant) {
        tap(a, "检查新版本");
        ok();
        // The permissions the activity last requested; the same list is passed back in the result.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        // Both entries of the result array carry the same answer.
        int answer = grant ? PERMISSION_GRANTED : PERMISSION_DENIED;
        // Request code 1 is passed with the answers.
        a.onRequestPermissionsResult(1, asked, new int[]{answer, answer});
    }

    /** Feedback asks for an account; an empty one is not sent; refused storage downloads nothing. */
    @Test
    public void cacheAboutFeedbackAndNewVersionDownload() throws Exception {
        loadSettingAndRaces();
        // A file of 1536 KiB in the external cache's images folder gives a known size: 1536 / 1024
        // = 1.5, shown as "1.5M".
        File junk = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "images/junk");
        try (RandomAccessFile f = new RandomAccessFile(junk, "rw")) {
            f.setLength(1536 * 1024);
        }
        SetActivity a = start(SetActivity.class);
        tap(a, "帮助与反馈");
        // Feedback before logging in opens LoginActivity instead of the dialog.
        assertEquals("LoginActivity", started(a));
        login();
        assertEquals("1.5M", texts(a, R.id.tvCache));
        tap(a, "清除缓存");
        ok();
        // The toast reports the amount cleared, and the row then reads 0M.
        assertEquals("共清除缓存: 1.5M 0M", toast() + " " + texts(a, R.id.tvCache));
        assertFalse(junk.exists());
        tap(a, "关于");
        assertEquals("最新版本: 1.1.0", text(next(a, AboutActivity.class).findViewById(R.id.tvNewVersion)));

        // Whitespace-only feedback is not sent; the server below holds only the second text.
        feedback(a, "  ");
        feedback(a, "希望增加夜跑赛事");
        waitToast("反馈成功");
        waitFor(() -> "[希望增加夜跑赛事]".equals(server.feedback() + ""));

        DownloadManager dm = a.getSystemService(DownloadManager.class);
        update(a, false);
        assertEquals("权限被拒, 无法执行该操作, 请到权限管理修改权限", toast());
        // Refused storage queues no download request.
        assertEquals(0, shadowOf(dm).getRequestCount());
        update(a, true);
        assertEquals("正在下载安装包, 请稍后...", toast());
        String link = shadowOf(shadowOf(dm).getRequest(0)).getUri() + "";
        // When granted, the queued request's URI is the android-link value from the settings.
        assertEquals(AppConfig.getSetting().app.get("android-link"), link);

        // Without an android-link entry, the check reports the current version as the latest.
        AppConfig.getSetting().app.remove("android-link");
        tap(a, "检查新版本");
        assertEquals("当前版本为最新版本", toast());
    }
}
