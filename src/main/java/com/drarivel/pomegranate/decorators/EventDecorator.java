/*
 * Marks calendar days with a small colored dot. The calendar calls shouldDecorate for each day.
 * Only days found in the stored set reach decorate, which adds a ShiftDotSpan sized 2.5 dp in
 * pixels with the stored color and offset.
 */
package com.drarivel.pomegranate.decorators;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.drarivel.pomegranate.utils.CommonUtil;

import java.util.Collection;
import java.util.HashSet;

/**
 * Decorate several days with a dot
 */
public class EventDecorator implements DayViewDecorator {

  private int color;
  private HashSet<CalendarDay> dates;
  private int offset;

  public EventDecorator(int color, Collection<CalendarDay> dates,int offset) {
    this.color = color;
    // Copying into a HashSet makes each per-day check a hash lookup. It also means later changes
    // to the caller's collection do not change which days get a dot.
    this.dates = new HashSet<>(dates);
    this.offset=offset;
  }

  @Override public boolean shouldDecorate(CalendarDay day) {
    return dates.contains(day);
  }

  @Override public void decorate(DayViewFacade view) {
    view.addSpan(new ShiftDotSpan(CommonUtil.dp2px(2.5f), color,offset));
  }
}
