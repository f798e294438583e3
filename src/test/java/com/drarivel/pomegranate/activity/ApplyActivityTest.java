/*
 * Checks ApplyActivity against the stub server, reusing ApplyInfoFragmentTest's helpers for
 * intents, fields, image picks and submit. One test follows r6's apply button through a parcelled
 * Intent and checks the order of the form's fields. Another checks that, without a login, the
 * activity finishes and starts LoginActivity. The last recreates the activity after an image
 * upload and again after submitting, and checks that first the form and then the payment step come
 * back.
 */
package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.entity.Apply;
import com.drarivel.pomegranate.fragment.ApplyInfoFragment;
import com.drarivel.pomegranate.fragment.ApplyPayFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import static com.drarivel.pomegranate.fragment.ApplyInfoFragmentTest.applies;
import static com.drarivel.pomegranate.fragment.ApplyInfoFragmentTest.click;
import static com.drarivel.pomegranate.fragment.ApplyInfoFragmentTest.field;
import static com.drarivel.pomegranate.fragment.ApplyInfoFragmentTest.intent;
import static com.drarivel.pomegranate.fragment.ApplyInfoFragmentTest.pick;
import static com.drarivel.pomegranate.fragment.ApplyInfoFragmentTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ApplyActivity: hosts the form, then the payment step; both survive a restart. Native graphics:
 * a picked image is decoded (ImageView.setImageURI).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplyActivityTest extends ServerTest {

    /** On a device the Intent is parcelled (its map extra comes back a HashMap). */
    @Test
    public void raceOpensFormInItsFieldOrder() throws Exception {
        loadSettingAndRaces();
        login();
        MatchDetailActivity d = MatchDetailActivityTest.page(new Intent().putExtra("matchId", "r6"));
        d.findViewById(R.id.tvApply).performClick();
        Intent it = MatchDetailActivityTest.parcelled(shadowOf(d).getNextStartedActivity());
        ApplyActivity a = Robolectric.buildActivity(ApplyActivity.class, it).setup().get();
        assertEquals("报名信息", a.tvTitle.getText().toString());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof ApplyInfoFragment);
        LinearLayout ll = a.findViewById(R.id.llField);
        assertEquals("姓名*", ((TextView) ll.getChildAt(0)).getText().toString());
        assertEquals("电子邮箱", ((TextView) ll.getChildAt(4)).getText().toString());
        assertTrue(((TextView) ll.getChildAt(8)).getText().toString().startsWith("徒步经历证明"));
    }

    @Test
    public void withoutLoginGoesToLogin() throws Exception {
        loadSettingAndRaces();
        ApplyActivity a = Robolectric.buildActivity(ApplyActivity.class, intent("r1")).setup().get();
        // Without a login the activity finishes during setup and hands over to LoginActivity.
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restartKeepsUploadedImageAndPaymentStep() throws Exception {
        loadSettingAndRaces();
        login();
        ActivityController<ApplyActivity> c = Robolectric.buildActivity(ApplyActivity.class, intent("r2")).setup();
        Button idImg = field(c.get(), "id_img_btn");
        pick(c.get(), idImg, "id.png");
        // The upload answers off the main thread, so the test waits until the latest dialog no
        // longer shows before recreating.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // recreate destroys and rebuilds the activity, so the form must come back from saved state
        // with its prefilled name and the uploaded image.
        c.recreate();
        ApplyActivity a = c.get();
        assertEquals("报名信息", a.tvTitle.getText().toString());
        assertEquals("李明", ((TextView) field(a, "fullname")).getText().toString());
        // cbMianze must be ticked before submit. The server then holds the apply as
        // applies().get(0), whose id_img is a server path of the form /upload/<name>.png.
        click(a.findViewById(R.id.cbMianze));
        submit(a);
        Apply ap = applies().get(0);
        assertTrue(((String) ap.field.get("id_img")).matches("/upload/.*\\.png"));

        // The second recreate happens after submitting, so the rebuilt activity must reopen on the
        // payment step, not the form.
        c.recreate();
        a = c.get();
        // One idle pass lets the rebuilt payment fragment fill its views before they are read.
        waitFor(() -> true);
        assertEquals("报名支付", a.tvTitle.getText().toString());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof ApplyPayFragment);
        // The order number shown is the one the server stored in the apply's pay map.
        assertEquals("订单号: " + ap.pay.get("order_no"), ((TextView) a.findViewById(R.id.tvOrder)).getText().toString());
        assertEquals("50公里组", ((TextView) a.findViewById(R.id.tvGroup)).getText().toString());
    }
}
