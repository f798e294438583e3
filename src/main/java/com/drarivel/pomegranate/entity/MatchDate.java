/*
 * Groups matches by calendar day for the calendar view. getMatchDates expands each match across
 * every day it spans, reusing one MatchDate per day. The other helpers find a day's entry, list
 * the days for decorators, and look up a day's matches.
 */
package com.drarivel.pomegranate.entity;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MatchDate extends BaseEntity {

    public CalendarDay cd;
    public List<Match> ms = new ArrayList<>();

    /**
     * Each match adds itself to every day from start to end inclusive. A match running from the
     * 3rd to the 5th lands on three days. A day shared by two matches holds both.
     */
    public static List<MatchDate> getMatchDates(List<Match> matches) {
        List<MatchDate> matchDates = new ArrayList<>();
        for (Match m : matches) {
            CalendarDay start = CalendarDay.from(new Date(m.date_start));
            CalendarDay end = CalendarDay.from(new Date(m.date_end));
            // Start and end are clamped to fixed bounds so the loop never walks an unbounded span
            // of days.
            if (start.isBefore(CalendarDay.from(2017, 0, 1))) {
                start = CalendarDay.from(2017, 0, 1);
            }
            if (end.isAfter(CalendarDay.from(2057, 0, 1))) {
                end = CalendarDay.from(2057, 0, 1);
            }
            // isInRange is inclusive at both ends. If start is after end, the match adds no days.
            for (CalendarDay cd = start; cd.isInRange(start, end); ) {
                // Linear search for an existing entry, so the total work grows with days times
                // distinct days.
                MatchDate md = hasDay(matchDates, cd);
                if (md == null) {
                    md = new MatchDate();
                    md.cd = cd;
                    matchDates.add(md);
                }
                md.ms.add(m);

                // Stepping through Calendar.add handles month and year rollover before the next
                // day is rebuilt.
                Calendar c = cd.getCalendar();
                c.add(Calendar.DATE, 1);
                cd = CalendarDay.from(c);
            }
        }
        return matchDates;
    }

    public static MatchDate hasDay(List<MatchDate> mds, CalendarDay cd) {
        for (MatchDate m : mds) {
            if (m.cd.equals(cd)) {
                return m;
            }
        }
        return null;
    }

    public static List<CalendarDay> getCalendarDays(List<MatchDate> matchDates) {
        List<CalendarDay> calendarDays = new ArrayList<>();
        for (MatchDate md : matchDates) {
            calendarDays.add(md.cd);
        }
        return calendarDays;
    }

    /**
     * Returns null when no entry has that day. Otherwise it returns the entry's own list, not a
     * copy.
     */
    public static List<Match> getMatchsByDay(List<MatchDate> matchDates, CalendarDay cd) {
        List<Match> ms = null;
        for (MatchDate md : matchDates) {
            if (cd.equals(md.cd)) {
                ms = md.ms;
                break;
            }
        }
        return ms;
    }
}
