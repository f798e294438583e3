package com.drarivel.pomegranate.utils;

import android.graphics.Bitmap;

/**
 * 图片模糊：三遍横竖方向的盒式模糊，效果接近高斯模糊。
 */
public class FastBlurHelper {

    /**
     * Blurs bitmap with the given radius in pixels. With canReuseInBitmap a mutable bitmap is
     * blurred in place; otherwise a copy is blurred and returned. A radius below 1 returns the
     * bitmap unchanged.
     */
    public static Bitmap doBlur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        if (radius < 1) {
            return bitmap;
        }
        Bitmap out;
        if (canReuseInBitmap && bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            out = bitmap;
        } else {
            out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pix = new int[w * h];
        out.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            // rows into tmp, then columns back into pix
            boxBlur(pix, tmp, w, h, radius, 1, w);
            boxBlur(tmp, pix, h, w, radius, w, 1);
        }
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * One box blur along lines: there are lines lines of len pixels; pixel i of line l is at
     * l * lineStep + i * step. Edges repeat the end pixels.
     */
    private static void boxBlur(int[] src, int[] dst, int len, int lines, int radius, int step, int lineStep) {
        int div = radius * 2 + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = src[base + clamp(i, len) * step];
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int cOut = src[base + clamp(i - radius, len) * step];
                int cIn = src[base + clamp(i + radius + 1, len) * step];
                sa += (cIn >>> 24) - (cOut >>> 24);
                sr += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
                sg += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
                sb += (cIn & 0xff) - (cOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
