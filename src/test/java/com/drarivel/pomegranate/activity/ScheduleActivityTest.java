package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.LineBackgroundSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.RHttp;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The race calendar: counts per day, the user's markers, a day's races in MatchListActivity. */
@Config(qualifiers = "h2000dp")
public class ScheduleActivityTest extends ServerTest {
    private ScheduleActivity a;

    private static Match match(String id) {
        for (Match m : AppConfig.getMatchs()) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        throw new AssertionError(id);
    }

    private static void views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Goes month by month (the arrows) to the day, and gives its view. */
    private TextView day(long time) throws Exception {
        CalendarDay cd = CalendarDay.from(new Date(time));
        MaterialCalendarView cal = a.findViewById(R.id.calendarView);
        List<View> all = new ArrayList<>();
        views(cal, all);
        List<View> arrows = new ArrayList<>();
        for (View v : all) {
            if (v.getClass().getSimpleName().equals("DirectionButton")) {
                arrows.add(v);
            }
        }
        int months;
        while ((months = cd.getYear() * 12 + cd.getMonth() - cal.getCurrentDate().getYear() * 12
                - cal.getCurrentDate().getMonth()) != 0) {
            final int month = cal.getCurrentDate().getMonth();
            arrows.get(months > 0 ? 1 : 0).performClick();
            waitFor(() -> cal.getCurrentDate().getMonth() != month);
        }
        all.clear();
        views(cal, all);
        for (View v : all) {
            if (v.getClass().getSimpleName().equals("DayView") && v.getVisibility() == View.VISIBLE) {
                java.lang.reflect.Method date = v.getClass().getMethod("getDate");
                date.setAccessible(true);
                if (cd.equals(date.invoke(v))) {
                    return (TextView) v;
                }
            }
        }
        throw new AssertionError("no day " + cd);
    }

    /** What the day's decorations draw: texts and dots, sorted. */
    private static String drawn(TextView day) {
        List<String> out = new ArrayList<>();
        Canvas c = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.add(text);
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                out.add(paint.getColor() == Color.GREEN ? "green" : paint.getColor() == Color.RED ? "red" : "dot");
            }
        };
        Spanned s = (Spanned) day.getText();
        for (LineBackgroundSpan span : s.getSpans(0, s.length(), LineBackgroundSpan.class)) {
            span.drawBackground(c, new Paint(), 0, 100, 0, 50, 60, s, 0, s.length(), 0);
        }
        Collections.sort(out);
        return String.join(" ", out);
    }

    @Test
    public void countsMarkersAndADaysRaces() throws Exception {
        login();
        loadSettingAndRaces();
        Match r1 = match("r1");
        Map<String, Object> race = new HashMap<>();
        race.put("title", "北京夜跑");
        race.put("city", "北京");
        race.put("date_start", r1.date_start);
        race.put("date_end", r1.date_end);
        RHttp.serve(MatchService.class).createRace(TOKEN, race).blockingFirst();
        Map<String, Object> fav = new HashMap<>();
        fav.put("race", "r2");
        fav.put("unfav", false);
        RHttp.serve(MatchService.class).favRace(TOKEN, fav).blockingFirst();
        loadSettingAndRaces();

        a = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        TextView r5 = day(match("r5").date_start);
        assertEquals("1场", drawn(r5));
        TextView first = day(r1.date_start);
        waitFor(() -> drawn(first).equals("2场 green red"));
        assertEquals("1场 red", drawn(day(match("r2").date_start)));
        assertEquals("1场 red", drawn(day(match("r2").date_end)));

        // a day without races opens nothing
        day(r1.date_start - 24 * 3600 * 1000L).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        day(r1.date_start).performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        CalendarDay cd = CalendarDay.from(new Date(r1.date_start));
        assertEquals(cd.getYear() + "年" + (cd.getMonth() + 1) + "月" + cd.getDay() + "日", it.getStringExtra("date"));
        Parcel p = Parcel.obtain();
        it.writeToParcel(p, 0);
        p.setDataPosition(0);
        MatchListActivity list = Robolectric.buildActivity(MatchListActivity.class,
                Intent.CREATOR.createFromParcel(p)).setup().get();
        waitFor(() -> true);
        assertEquals("选择赛事", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(it.getStringExtra("date"), ((TextView) list.findViewById(R.id.tvDate)).getText().toString());
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        assertEquals(2, rv.getChildCount());
        assertEquals("第十届北京城市马拉松", ((TextView) rv.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("北京夜跑", ((TextView) rv.getChildAt(1).findViewById(R.id.tvTitle)).getText().toString());
        rv.getChildAt(0).performClick();
        assertEquals("r1", shadowOf(list).getNextStartedActivity().getStringExtra("matchId"));
    }

    @Test
    public void withoutLoginOnlyCounts() throws Exception {
        loadSettingAndRaces();
        a = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        TextView first = day(match("r1").date_start);
        waitFor(() -> true);
        assertEquals("1场", drawn(first));
    }
}
