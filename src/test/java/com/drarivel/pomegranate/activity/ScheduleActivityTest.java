/*
 * Drives ScheduleActivity's calendar under Robolectric against the test server and checks what
 * each day cell draws and where a tap on a day leads. day() turns the MaterialCalendarView to a
 * date's month, lets frames run, then searches the view tree with dayViews for the visible DayView
 * whose getDate equals that date. drawn() replays that cell's LineBackgroundSpans onto a recording
 * Canvas, so decorations can be compared as one sorted string. The test adds a second race on r1's
 * day and reloads races before the activity is built, so the calendar sees both races.
 */
package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.LineBackgroundSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.RHttp;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.drarivel.pomegranate.activity.MatchDetailActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The race calendar: counts per day, the user's markers, a day's races in MatchListActivity. */
@Config(qualifiers = "h2000dp")
public class ScheduleActivityTest extends ServerTest {
    /**
     * Milliseconds in one day, added to race start times to reach a neighbouring day; the L on the
     * last factor makes the product a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private ScheduleActivity a;

    /**
     * The date_start of the race with that id, used as epoch milliseconds since it is passed to
     * new Date.
     */
    private static long start(String id) {
        return race(id).date_start;
    }

    /**
     * Collects matching views depth first, children in order; only VISIBLE ones count, so a hidden
     * cell for the same date can never be returned by day().
     */
    private static void dayViews(View v, List<View> out) {
        if (v.getClass().getSimpleName().equals("DayView") && v.getVisibility() == View.VISIBLE) {
            out.add(v);
        }
        // The instanceof check sits in the loop condition, so a leaf view ends the recursion
        // before any cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            dayViews(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Turns the calendar to the day's month (as a swipe does) and gives the day's view. */
    private TextView day(long time) throws Exception {
        CalendarDay cd = CalendarDay.from(new Date(time));
        MaterialCalendarView cal = a.findViewById(R.id.calendarView);
        // setCurrentDate turns the pager to the date's month; frames() then lets that month's
        // cells be laid out before they are searched.
        cal.setCurrentDate(cd);
        frames();
        List<View> found = new ArrayList<>();
        dayViews(cal, found);
        for (View v : found) {
            // getDate is looked up by reflection because the cell is only known as a View here;
            // setAccessible lets the call go through regardless of its access.
            Method date = v.getClass().getMethod("getDate");
            date.setAccessible(true);
            if (cd.equals(date.invoke(v))) {
                return (TextView) v;
            }
        }
        // A date with no visible cell fails the test, with the CalendarDay as the message.
        throw new AssertionError(cd);
    }

    /** What the day's decorations draw: texts and dots, sorted. */
    private static String drawn(TextView day) {
        List<String> out = new ArrayList<>();
        // A Canvas on a 100x100 bitmap that records instead of drawing: each drawText adds its
        // text and each drawCircle adds green, red or dot by the paint's colour.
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
        // Sorting removes any dependence on span order; a count text plus a green and a red dot
        // always reads "2场 green red".
        Collections.sort(out);
        return String.join(" ", out);
    }

    @Test
    public void countsMarkersAndADaysRaces() throws Exception {
        login();
        loadSettingAndRaces();
        // a second race on the day of r1 (which the user applied for and likes)
        Map<String, Object> race = new HashMap<>();
        race.put("title", "北京夜跑");
        race.put("date_start", start("r1"));
        race.put("date_end", start("r1"));
        // blockingFirst makes the race exist on the server before the second loadSettingAndRaces,
        // whose result the activity reads when it is built.
        RHttp.serve(MatchService.class).createRace(TOKEN, race).blockingFirst();
        loadSettingAndRaces();

        a = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        TextView r1 = day(start("r1"));
        // Waits because r1's markers can appear after the screen is set up; it expects a count of
        // two plus both marker dots.
        waitFor(() -> drawn(r1).equals("2场 green red"));
        // Both r2's start day and the following day show a count of one and no markers.
        assertEquals("1场", drawn(day(start("r2"))));
        assertEquals("1场", drawn(day(start("r2") + DAY)));
        // A day without races starts nothing when tapped.
        day(start("r1") - DAY).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        day(start("r1")).performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        CalendarDay cd = CalendarDay.from(new Date(start("r1")));
        // The date extra reads year年month月day日, and the + 1 turns CalendarDay's month into the
        // month number shown.
        assertEquals(cd.getYear() + "年" + (cd.getMonth() + 1) + "月" + cd.getDay() + "日", it.getStringExtra("date"));
        // The list screen is built from the Intent the calendar started.
        MatchListActivity list = Robolectric.buildActivity(MatchListActivity.class, parcelled(it)).setup().get();
        assertEquals("选择赛事 " + it.getStringExtra("date"), shown(list.findViewById(R.id.tvTitle)) + " " + shown(list.findViewById(R.id.tvDate)));
        // Both races of that day are listed as rows, in this order.
        assertEquals("第十届北京城市马拉松;北京夜跑;", rows(list.findViewById(R.id.recyclerView), R.id.tvTitle));
    }
}
