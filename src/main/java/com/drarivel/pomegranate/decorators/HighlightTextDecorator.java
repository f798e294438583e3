/*
 * Decorates a single day with a text span.
 */
package com.drarivel.pomegranate.decorators;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Puts a short text (such as "3场") above one day's number.
 */
public class HighlightTextDecorator implements DayViewDecorator {

   private final CalendarDay day;
   private final String text;

   public HighlightTextDecorator(CalendarDay day, String text) {
      this.day = day;
      this.text = text;
   }

   @Override
   public boolean shouldDecorate(CalendarDay day) {
      // Equality of CalendarDay is what picks the one day out of all the days the calendar checks.
      return this.day.equals(day);
   }

   @Override
   public void decorate(DayViewFacade view) {
      view.addSpan(new TextSpan(text));
   }
}
