/*
 * Builds one shared state-based drawable and applies it as the selection background of every day.
 */
package com.drarivel.pomegranate.decorators;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Selection look for every day: a green circle behind the selected (checked) day, a lighter one
 * while pressed, nothing otherwise.
 */
public class MySelectorDecorator implements DayViewDecorator {

   private final Drawable drawable;

   public MySelectorDecorator() {
      StateListDrawable selector = new StateListDrawable();
      // A StateListDrawable uses the first entry that matches the view's state, so checked wins
      // over pressed, and the empty state set, which matches any state, has to be added last.
      selector.addState(new int[]{android.R.attr.state_checked}, circle(Color.parseColor("#8BC34A")));
      // The same green with alpha 0x66 in front, so the circle shows partly transparent.
      selector.addState(new int[]{android.R.attr.state_pressed}, circle(Color.parseColor("#668BC34A")));
      selector.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
      drawable = selector;
   }

   private static Drawable circle(int color) {
      ShapeDrawable d = new ShapeDrawable(new OvalShape());
      d.getPaint().setColor(color);
      return d;
   }

   @Override
   public boolean shouldDecorate(CalendarDay day) {
      // Returns true for every day, so all days share the one selector drawable built in the
      // constructor.
      return true;
   }

   @Override
   public void decorate(DayViewFacade view) {
      view.setSelectionDrawable(drawable);
   }
}
