/*
 * Draws a short gray text label as a line background, sized at 10 dp and placed around the
 * horizontal center of the line, just above its top edge.
 */
package com.drarivel.pomegranate.decorators;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import com.drarivel.pomegranate.App;
import com.drarivel.pomegranate.R;

public class TextSpan implements LineBackgroundSpan {

   private String text;
   private final int color;
   private final int offset;

   public TextSpan(String text) {
      this.text = text;
      this.color = 0xFF999999;
      this.offset = 0;
   }

   @Override
   public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setDither(true);
      paint.setColor(color);
      // dp1 resolves to one dp in pixels, so multiplying by 10 gives a text size of 10 dp on any
      // screen density.
      float scale = App.context.getResources().getDimension(R.dimen.dp1);
      float textSize = 10 * scale;
      paint.setTextSize(textSize);
      // Worked example: with left 0, right 100 and textSize 30, x is 50 - 20 = 30. drawText treats
      // y as the baseline, so using top puts the glyphs above the line's top.
      c.drawText(text, (left + right) / 2 - textSize / 3 * 2, top, paint);
   }
}
