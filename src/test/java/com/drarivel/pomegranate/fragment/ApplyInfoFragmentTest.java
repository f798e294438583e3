/*
 * Tests ApplyInfoFragment inside ApplyActivity: the form built from a race's apply fields,
 * prefilled from the logged-in profile, then checked and sent. intent() fetches the race and sets
 * both the static ApplyActivity.apply and the Intent extras, so open() builds the activity only
 * after both are in place. submit() taps next and waits for ApplyPayFragment to replace the form.
 * applies() reads the user's applications back from the server, and the tests take index 0 as the
 * one just sent.
 */
package com.drarivel.pomegranate.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.activity.ApplyActivity;
import com.drarivel.pomegranate.activity.WebActivity;
import com.drarivel.pomegranate.entity.Apply;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The apply form: built from the race's apply.field, checked, and sent with "apply". Native graphics:
 * a picked image is decoded (ImageView.setImageURI).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplyInfoFragmentTest extends ServerTest {

    /** The extras and the static field that the race's page sets (MatchDetailActivity.applyClick). */
    public static Intent intent(String raceId) {
        Match m = RHttp.serve(MatchService.class).race(raceId).blockingFirst().data;
        // The static field is set as well as the extra, before the activity is built.
        ApplyActivity.apply = m.apply;
        // The cast picks putExtra's Serializable overload.
        return new Intent().putExtra("apply", (Serializable) m.apply).putExtra("raceId", m.id);
    }

    /** Logged in, started as from the race's page. */
    public static ApplyActivity open(String raceId) throws Exception {
        loadSettingAndRaces();
        login();
        return Robolectric.buildActivity(ApplyActivity.class, intent(raceId)).setup().get();
    }

    /** Clicks and lets the main looper run (ButterKnife's click debouncing is cleared on it). */
    public static void click(View v) throws Exception {
        v.performClick();
        waitFor(() -> true);
    }

    public static <T extends View> T field(Activity a, String tag) {
        // Inputs are found by tag, the field key, inside llField.
        return a.findViewById(R.id.llField).findViewWithTag(tag);
    }

    /** Picks an image file as the gallery would hand it back. */
    public static void pick(Activity a, View button, String name) throws Exception {
        File f = new File(a.getCacheDir(), name);
        // A 40x30 PNG written with desktop ImageIO, so the image exists as a real file before it
        // is picked.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        click(button);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The button must start an ACTION_PICK request; it is answered with the file's Uri.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    public static void submit(final ApplyActivity a) throws Exception {
        click(a.findViewById(R.id.tvNext));
        // Sending is asynchronous, so this waits for the pay step to replace the form.
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof ApplyPayFragment);
    }

    public static List<Apply> applies() {
        return RHttp.serve(UserService.class).searchApply(TOKEN).blockingFirst().data;
    }

    @Test
    public void fillsFormFromProfileAndSubmits() throws Exception {
        ApplyActivity a = open("r1");
        LinearLayout ll = a.findViewById(R.id.llField);
        List<String> labels = new ArrayList<>();
        // llField alternates label and input, so every even child is a label; a * marks a required
        // field.
        for (int i = 0; i < ll.getChildCount(); i += 2) {
            labels.add(((TextView) ll.getChildAt(i)).getText().toString());
        }
        assertEquals("[姓名*, 性别*, 手机号码*, 证件类型*, 证件号码*, 出生日期, 报名组别*, T恤尺码*, 血型, 紧急联系人*, 紧急联系人电话*]",
                labels.toString());
        assertEquals("李明", ((EditText) field(a, "fullname")).getText().toString());
        assertEquals("男", ((Spinner) field(a, "gender")).getSelectedItem());
        assertEquals("身份证", ((Spinner) field(a, "id_type")).getSelectedItem());
        assertEquals("A", ((Spinner) field(a, "blood")).getSelectedItem());
        EditText birthday = field(a, "birthday");
        assertEquals("1990年03月07日", birthday.getText().toString());
        Spinner group = field(a, "group");
        // A group entry reads name, two tabs, non-digit text, then the price 120.00.
        assertTrue(group.getAdapter().getItem(1).toString().matches("半程马拉松\t\t\\D*120\\.00"));

        // the birthday follows an 18-digit id number, with a date of digits, only
        EditText id = field(a, "id_number");
        // 17 digits: the birthday is unchanged.
        id.setText("11010119851224001");
        assertEquals("1990年03月07日", birthday.getText().toString());
        // 18 characters, but an X inside the date part: unchanged.
        id.setText("1101011985X224001X");
        assertEquals("1990年03月07日", birthday.getText().toString());
        // 18 digits: characters 7 to 14 read 19851224, so the birthday becomes 1985年12月24日.
        id.setText("110101198512240018");
        assertEquals("1985年12月24日", birthday.getText().toString());
        group.setSelection(1);
        ((Spinner) field(a, "tshirt")).setSelection(3);

        // the disclaimer box also opens the race's agreement
        click(a.findViewById(R.id.cbMianze));
        // Ticking the disclaimer also starts WebActivity with the agreement text.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("html").contains("自行承担参赛风险"));
        submit(a);
        assertEquals("报名支付", a.tvTitle.getText().toString());

        Apply ap = applies().get(0);
        assertEquals("r1", ap.race);
        assertEquals("unpaid", ap.status);
        assertEquals("半程马拉松", ap.group);
        assertEquals("110101198512240018", ap.field.get("id_number"));
        assertEquals("L", ap.field.get("tshirt"));
        assertEquals("13900139000", ap.field.get("urgency_phone"));
        // The birthday is sent as an epoch-millisecond number, shown here as a date.
        assertEquals("1985-12-24", DateFormat.format("yyyy-MM-dd", ((Number) ap.field.get("birthday")).longValue()));
    }

    @Test
    public void pickerAndTwoImageFieldAreSent() throws Exception {
        ApplyActivity a = open("r2");
        EditText height = field(a, "height");
        assertEquals("175cm", height.getText().toString());
        click(height);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's NumberPicker is found in its view tree; it opens on the prefilled 175.
        NumberPicker np = (NumberPicker) find(d.getWindow().getDecorView());
        assertEquals(175, np.getValue());
        np.setValue(180);
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("180cm", height.getText().toString());

        // the second slot of the health certificate, uploaded with upload_pic
        Button second = field(a, "health_certif2");
        pick(a, second, "health.png");
        // The button's text gains the picked file's name.
        assertEquals("选择图片2(health.png)", second.getText().toString());
        // Waits until the latest dialog has closed before going on.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(a.findViewById(R.id.cbMianze));
        submit(a);

        Apply ap = applies().get(0);
        assertEquals(180, ((Number) ap.field.get("height")).intValue());
        assertEquals(68, ((Number) ap.field.get("weight")).intValue());
        assertEquals("/img/idcard_u1.png", ap.field.get("id_img"));
        List<?> certif = (List<?>) ap.field.get("health_certif");
        // The empty first slot is sent as null, and the second holds the uploaded path.
        assertNull(certif.get(0));
        assertTrue(certif.get(1).toString().matches("/upload/.*\\.png"));
    }

    /**
     * Depth-first search for the first NumberPicker, or null when there is none.
     */
    private static View find(View v) {
        if (v instanceof NumberPicker) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void firstMissingFieldThenDisclaimerStopSubmit() throws Exception {
        ApplyActivity a = open("r1");
        ((EditText) field(a, "urgency_phone")).setText("");
        ((EditText) field(a, "fullname")).setText("");
        click(a.findViewById(R.id.cbMianze));
        click(a.findViewById(R.id.tvNext));
        assertEquals("姓名 为必填项", ShadowToast.getTextOfLatestToast());
        ((EditText) field(a, "fullname")).setText("王五");
        click(a.findViewById(R.id.tvNext));
        assertEquals("紧急联系人电话 为必填项", ShadowToast.getTextOfLatestToast());

        ((EditText) field(a, "urgency_phone")).setText("13700137000");
        // The second tap unticks the disclaimer, so the next try stops on it.
        click(a.findViewById(R.id.cbMianze));
        click(a.findViewById(R.id.tvNext));
        assertEquals("请同意免责声明", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // Nothing was sent: the server still holds the user's two applications, and the form
        // stays.
        assertEquals(2, applies().size());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof ApplyInfoFragment);
    }

    @Test
    public void refusedApplyShowsServerErrorAndStays() throws Exception {
        ApplyActivity a = open("r6");
        // The token is changed after the form opens, so the apply request is refused.
        AppConfig.getLoginUser().token = "expired-token";
        click(a.findViewById(R.id.cbMianze));
        click(a.findViewById(R.id.tvNext));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录已失效, 请重新登录", ShadowToast.getTextOfLatestToast());
        // The title stays 报名信息 and the pay step is not shown.
        assertEquals("报名信息", a.tvTitle.getText().toString());
        assertFalse(a.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof ApplyPayFragment);
    }
}
