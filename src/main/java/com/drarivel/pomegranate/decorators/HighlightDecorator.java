/*
 * Gives a translucent background fill to calendar days that appear in a list of MatchDate entries.
 * shouldDecorate scans the list for an entry whose cd equals the day. decorate then sets the
 * shared drawable as that day's background.
 */
package com.drarivel.pomegranate.decorators;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.drarivel.pomegranate.entity.MatchDate;

import java.util.Calendar;
import java.util.List;

/**
 * Highlight several days with a background color
 */
public class HighlightDecorator implements DayViewDecorator {

   /**
    * The leading byte of the #AARRGGBB string is alpha, so the fill is mostly transparent over the
    * day cell.
    */
   private static final int color = Color.parseColor("#228BC34A");

   private final Calendar calendar = Calendar.getInstance();
   /**
    * One drawable instance is built once and handed to every decorated day.
    */
   private final Drawable highlightDrawable = new ColorDrawable(color);
   /**
    * The list is held by reference, not copied, so entries the caller adds later are seen by later
    * shouldDecorate calls.
    */
   private List<MatchDate> dates;

   public HighlightDecorator(List<MatchDate> dates) {
      this.dates = dates;
   }

   @Override
   public boolean shouldDecorate(CalendarDay day) {
      for (MatchDate md : dates) {
         if (md.cd.equals(day)) {
            return true;
         }
      }
      return false;
   }

   @Override
   public void decorate(DayViewFacade view) {
      view.setBackgroundDrawable(highlightDrawable);
   }
}
