/*
 * Changes each field of UserInfoActivity through its dialog, then checks the screen texts and the
 * profile the server returns, then runs both avatar flows. edit() and pick() open a row by label,
 * set the dialog's custom EditText or NumberPicker and confirm. The gallery, crop and camera steps
 * are answered with receiveResult. Native graphics lets a real PNG file and bitmaps be created.
 */
package com.drarivel.pomegranate.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.User;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 个人资料: each field's dialog saves through update_me; the avatar is picked, cropped and uploaded. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real images
public class UserInfoActivityTest extends UiTest {

    private static void edit(Activity a, String label, String text) {
        tap(a, label);
        custom(EditText.class).setText(text);
        ok();
    }

    private static void pick(Activity a, String label, int value) {
        tap(a, label);
        custom(NumberPicker.class).setValue(value);
        ok();
    }

    @Test
    public void eachFieldAndTheAvatarAreSaved() throws Exception {
        loadSettingAndRaces();
        login();
        UserInfoActivity a = start(UserInfoActivity.class);
        edit(a, "昵称", "新昵称");
        edit(a, "姓名", "李小明");
        edit(a, "邮箱", "new@example.com");
        edit(a, "血型", "AB");
        tap(a, "性别");
        // Chooses position 1 in the gender list, shown below as 女.
        dialog().getListView().performItemClick(null, 1, 1);
        pick(a, "年龄", 36);
        pick(a, "身高", 176);
        pick(a, "体重", 70);
        tap(a, "城市");
        // Index 5 in the city picker, shown below as 成都.
        pickCity(5);
        tap(a, "运动爱好");
        AlertDialog sports = dialog();
        sports.getListView().performItemClick(null, 1, 1); // 骑行 off
        sports.getListView().performItemClick(null, 3, 3); // 徒步 on
        ok();

        assertEquals("新昵称 李小明 new@example.com AB 女 36 176cm 70kg 成都 跑步 游泳 徒步", texts(a, R.id.tvName,
                R.id.tvFullName, R.id.tvEmail, R.id.tvBlood, R.id.tvGender, R.id.tvAge, R.id.tvHeight,
                R.id.tvWeight, R.id.tvCity, R.id.tvSports));
        // Saves reach the server asynchronously, so this polls; sports prints as a List, giving
        // "[跑步, 游泳, 徒步]".
        waitFor(() -> {
            User u = me(TOKEN);
            return ("新昵称李小明new@example.comAB女3617670成都[跑步, 游泳, 徒步]").equals(u.nickname + u.fullname
                    + u.email + u.blood + u.gender + u.age + u.height + u.weight + u.city + u.sports);
        });

        // avatar: gallery and crop answered here, then upload_pic and update_me
        File png = new File(a.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 400x300 PNG in the cache folder for the gallery to return.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tap(a, "头像");
        // The dialog's positive button chooses the gallery.
        ok();
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        // The gallery answers with the file's Uri, and the activity then starts the crop step on
        // that same Uri.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(png), crop.getData());
        Bitmap cropped = Bitmap.createBitmap(340, 340, Bitmap.Config.ARGB_8888);
        // The crop step answers with a 340x340 bitmap in the "data" extra.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // Waits until upload_pic and update_me have stored an avatar path under /upload/; the
        // local user must then hold the same path.
        waitFor(() -> me(TOKEN).avator.startsWith("/upload/"));
        assertEquals(me(TOKEN).avator, AppConfig.getUser().avator);

        // camera: its picture file is handed to the camera and then to the crop step
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(a, "头像");
        // The negative button chooses the camera.
        click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        // The camera answers with no data Intent; the crop step must still receive the Uri given
        // to the camera.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(photo, shadowOf(a).getNextStartedActivityForResult().intent.getData());
    }
}
