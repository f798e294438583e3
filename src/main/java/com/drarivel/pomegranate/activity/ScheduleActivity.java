/*
 * Shows a month calendar that marks the days on which known matches take place, with the match
 * count written on each such day. Match dates are grouped from AppConfig's match list by
 * MatchDate, and tapping a day that has matches opens MatchListActivity with that day's matches.
 * For a logged-in user two extra dot decorators are added: red for matches whose favorite list
 * contains the user, computed at once, and green for the user's applications, fetched from the
 * server. The three MatchDate lists are kept in fields so the date listener and the decorators
 * work from the same grouping.
 */
package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.decorators.EventDecorator;
import com.drarivel.pomegranate.decorators.HighlightTextDecorator;
import com.drarivel.pomegranate.decorators.MySelectorDecorator;
import com.drarivel.pomegranate.entity.Apply;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.entity.MatchDate;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;
import com.drarivel.pomegranate.utils.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleActivity extends BaseActivity {

    @BindView(R.id.calendarView)
    MaterialCalendarView calendarView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * All matches grouped by calendar day; the date listener looks days up in this list.
     */
    private List<MatchDate> matchDates;
    /**
     * Days of matches the user applied to, filled only after the server answers.
     */
    private List<MatchDate> myApplyMatchs;
    /**
     * Days of matches the user has favorited.
     */
    private List<MatchDate> myCollectMatchs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Today is preselected when the screen opens.
        calendarView.setSelectedDate(Calendar.getInstance());
        calendarView.addDecorator(new MySelectorDecorator());
        matchDates = MatchDate.getMatchDates(AppConfig.getMatchs());
        for (MatchDate m : matchDates) {
            // One label per match day, e.g. a day with 3 matches gets "3场".
            calendarView.addDecorator(new HighlightTextDecorator(m.cd, m.ms.size() + "场"));
        }

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                List<Match> matches = MatchDate.getMatchsByDay(matchDates, date);
                // Days without matches are ignored, so tapping them only moves the selection.
                if (matches == null || matches.size() == 0) {
                    return;
                }
                Intent it = new Intent(ScheduleActivity.this, MatchListActivity.class);
                it.putExtra("matchs", (Serializable) matches);
                it.putExtra("title", "选择赛事");
                // The month is shifted by one for display, so a CalendarDay month of 0 produces
                // "1月".
                it.putExtra("date", date.getYear() + "年" + (date.getMonth() + 1) + "月" + date.getDay() + "日");
                startActivity(it);
            }
        });

        init();
    }

    private void init() {
        // Without a logged-in user neither the green nor the red dots are added.
        if (AppConfig.getUser() != null) {
            RHttp.serve(UserService.class).searchApply(AppConfig.getLoginUser().token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<HttpResult<List<Apply>>>() {
                        @Override
                        public void onNext(HttpResult<List<Apply>> res) {
                            super.onNext(res);
                            if (res.errcode == 0) {

                                List<Match> myMatchs = new ArrayList<>();
                                // Each application is matched to the first match with the same id;
                                // applications whose race is not in AppConfig's list add nothing.
                                for (Apply apply : res.data) {
                                    for (Match m : AppConfig.getMatchs()) {
                                        if (apply.race.equals(m.id)) {
                                            myMatchs.add(m);
                                            break;
                                        }
                                    }
                                }

                                myApplyMatchs = MatchDate.getMatchDates(myMatchs);
                                List<CalendarDay> calendarDays = MatchDate.getCalendarDays(myApplyMatchs);
                                calendarView.addDecorator(new EventDecorator(Color.GREEN, calendarDays, (int) CommonUtil.dp2px(3.5f)));
                            }
                        }
                    });

            // Computed right away, while the application request is still pending, so the red dots
            // normally appear before the green ones.
            List<Match> myMatchs = new ArrayList<>();
            for (Match m : AppConfig.getMatchs()) {
                // The inner loop stops at the first id equal to the user's, so a match is added
                // once even if the id repeats in fav_user.
                for (String id : m.fav_user) {
                    if (id.equals(AppConfig.getUser().id)) {
                        myMatchs.add(m);
                        break;
                    }
                }
            }

            myCollectMatchs = MatchDate.getMatchDates(myMatchs);
            List<CalendarDay> calendarDays = MatchDate.getCalendarDays(myCollectMatchs);
            calendarView.addDecorator(new EventDecorator(Color.RED, calendarDays, -(int) CommonUtil.dp2px(2.5f)));
        }
    }
}
