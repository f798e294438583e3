/*
 * Opens WebActivity with title and html extras and inspects its WebView through ShadowWebView.
 * open() also checks that the title is shown and returns the shadow. Markup in html is loaded as
 * data with a base URL, while a link in html is loaded as a URL and nothing is loaded as data.
 */
package com.drarivel.pomegranate.activity;

import android.content.Intent;

import com.drarivel.pomegranate.App;
import com.drarivel.pomegranate.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web page screen, with the extras that a race's news in the home feed puts. */
public class WebActivityTest extends UiTest {

    private static ShadowWebView open(String html) {
        Intent it = new Intent(App.context, WebActivity.class).putExtra("title", "物资领取").putExtra("html", html);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, it).setup().get();
        assertEquals("物资领取", texts(web, R.id.tvTitle));
        return shadowOf(web.webView);
    }

    @Test
    public void showsHtmlOrLoadsALink() {
        ShadowWebView page = open("<p>领取</p><img src='/a.png'>");
        // Each img tag gains width='100%' before loading, leaving two spaces before src.
        assertEquals("<p>领取</p><img width='100%'  src='/a.png'>", page.getLastLoadDataWithBaseURL().data);

        page = open("https://example.com/");
        assertEquals("https://example.com/", page.getLastLoadedUrl());
        // A link is never also loaded as data.
        assertNull(page.getLastLoadDataWithBaseURL());
    }
}
