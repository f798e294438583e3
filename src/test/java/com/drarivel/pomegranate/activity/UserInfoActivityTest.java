package com.drarivel.pomegranate.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.entity.User;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;
import com.drarivel.pomegranate.utils.CommonUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import static com.drarivel.pomegranate.activity.RegisterActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** 个人资料: each field's dialog saves through update_me; the avatar is picked, cropped and uploaded. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real image files for the avatar
public class UserInfoActivityTest extends ServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private UserInfoActivity open() {
        loadSettingAndRaces();
        login();
        return Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    }

    /** Taps the row that has this label and returns the dialog it opens. */
    private static AlertDialog row(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // drawn before it is tapped
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Dialog buttons answer through the looper. */
    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void edit(Activity a, String label, String text) {
        AlertDialog d = row(a, label);
        ((EditText) find(d.getWindow().getDecorView(), EditText.class)).setText(text);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    private static void pick(Activity a, String label, int value) {
        AlertDialog d = row(a, label);
        ((NumberPicker) find(d.getWindow().getDecorView(), NumberPicker.class)).setValue(value);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void eachFieldIsSavedAndShown() throws Exception {
        UserInfoActivity a = open();
        assertEquals("175cm", text(a, R.id.tvHeight));
        edit(a, "昵称", "新昵称");
        edit(a, "姓名", "李小明");
        edit(a, "邮箱", "new@example.com");
        edit(a, "血型", "AB");
        row(a, "性别").getListView().performItemClick(null, 1, 1);
        pick(a, "年龄", 36);
        pick(a, "身高", 176);
        pick(a, "体重", 70);
        row(a, "城市");
        PopupWindow city = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) city.getContentView().findViewById(R.id.npCity)).setValue(5);
        city.getContentView().findViewById(R.id.tvOk).performClick();
        AlertDialog sports = row(a, "运动爱好");
        sports.getListView().performItemClick(null, 1, 1); // 骑行 off
        sports.getListView().performItemClick(null, 3, 3); // 徒步 on
        press(sports, DialogInterface.BUTTON_POSITIVE);

        assertEquals("新昵称 李小明 new@example.com AB 女 36 176cm 70kg 成都 跑步 游泳 徒步",
                String.join(" ", text(a, R.id.tvName), text(a, R.id.tvFullName), text(a, R.id.tvEmail),
                        text(a, R.id.tvBlood), text(a, R.id.tvGender), text(a, R.id.tvAge), text(a, R.id.tvHeight),
                        text(a, R.id.tvWeight), text(a, R.id.tvCity), text(a, R.id.tvSports)));
        waitFor(() -> true);
        User u = RHttp.serve(UserService.class).userInfo(TOKEN).blockingFirst().data;
        assertEquals("新昵称 李小明 new@example.com AB 女 36 176 70 成都 [跑步, 游泳, 徒步]",
                String.join(" ", u.nickname, u.fullname, u.email, u.blood, u.gender, "" + u.age, "" + u.height,
                        "" + u.weight, u.city, "" + u.sports));
    }

    /** Gallery, then the crop step (both answered here), then upload_pic and update_me. */
    @Test
    public void avatarFromGalleryIsCroppedAndUploaded() throws Exception {
        UserInfoActivity a = open();
        File png = tmp.newFile("me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        press(row(a, "头像"), DialogInterface.BUTTON_POSITIVE);
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(png), crop.getData());
        Bitmap cropped = Bitmap.createBitmap(340, 340, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertEquals(340, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.ivAvatar)).getDrawable()).getBitmap().getWidth());

        waitFor(() -> AppConfig.getUser().avator.startsWith("/upload/"));
        waitFor(() -> AppConfig.getUser().avator.equals(
                RHttp.serve(UserService.class).userInfo(TOKEN).blockingFirst().data.avator));
        URL url = new URL(CommonUtil.dealUrl(AppConfig.getUser().avator));
        assertEquals("image/jpeg", url.openConnection().getContentType());

        // 拍照 is offered only with storage mounted; a cancelled pick starts no crop
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        press(row(a, "头像"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("请插入存储卡!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        press(row(a, "头像"), DialogInterface.BUTTON_POSITIVE);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
