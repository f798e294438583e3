package com.drarivel.pomegranate.decorators;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * A dot under a day's number, moved sideways by offset pixels (positive to the right), so that
 * two sets of dots on the same day sit side by side.
 */
public class ShiftDotSpan implements LineBackgroundSpan {

   private final float radius;
   private final int color;
   private final int offset;

   public ShiftDotSpan(float radius, int color, int offset) {
      this.radius = radius;
      this.color = color;
      this.offset = offset;
   }

   @Override
   public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
      // The shared paint is used and its colour put back afterwards, so the day number keeps its
      // own colour.
      int oldColor = p.getColor();
      p.setColor(color);
      c.drawCircle((left + right) / 2 + offset, bottom + radius, radius, p);
      p.setColor(oldColor);
   }
}
