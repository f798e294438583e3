package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.widget.TextView;

import com.drarivel.pomegranate.App;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The web page screen, with the extras that a race's news in the home feed puts. */
public class WebActivityTest extends ServerTest {

    private static ShadowWebView open(String html) {
        Intent it = new Intent(App.context, WebActivity.class).putExtra("title", "物资领取").putExtra("html", html);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, it).setup().get();
        assertEquals("物资领取", ((TextView) web.findViewById(R.id.tvTitle)).getText().toString());
        return shadowOf(web.webView);
    }

    @Test
    public void showsHtmlOrLoadsALink() {
        ShadowWebView page = open("<p>领取</p><img src=\"/img/trend_r1_2.png\"/>");
        assertEquals("<p>领取</p><img width='100%'  src=\"/img/trend_r1_2.png\"/>", page.getLastLoadDataWithBaseURL().data);
        assertNull(page.getLastLoadedUrl());

        page = open("http://127.0.0.1:18080/share/article?id=a1");
        assertEquals("http://127.0.0.1:18080/share/article?id=a1", page.getLastLoadedUrl());
        assertNull(page.getLastLoadDataWithBaseURL());
    }
}
