/*
 * Static helpers: dip2px and sp2px turn dp and sp values into whole pixels using the display
 * metrics, and drawTextToRightBottom stamps text onto a copy of a bitmap, leaving the original
 * bitmap unchanged.
 */
package com.ixmevex.basemodule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Unit conversions and drawing helpers for views.
 */
public class ViewHelper {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 15dp at density 1.5 gives 22.5
        // + 0.5 = 23.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font size setting, so the same number can give more
        // pixels here than in dip2px.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Draws text into the bottom-right corner of a copy of the bitmap.
     *
     * @param size          text size in pixels
     * @param paddingRight  gap between the text and the right edge, in pixels
     * @param paddingBottom gap between the text and the bottom edge, in pixels
     */
    public static Bitmap drawTextToRightBottom(Context context, Bitmap bitmap, String text, int size, int color,
                                               int paddingRight, int paddingBottom) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        Rect bounds = new Rect();
        // Measures the text so its width can be subtracted from the right edge.
        paint.getTextBounds(text, 0, text.length(), bounds);
        // getConfig can return null, in which case the copy uses ARGB_8888.
        Bitmap.Config config = bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig();
        // A mutable copy is needed because a Canvas can only draw into a mutable bitmap.
        Bitmap result = bitmap.copy(config, true);
        Canvas canvas = new Canvas(result);
        // x is the text's left edge: on a 1000 px wide bitmap with 200 px of text and a
        // paddingRight of 20, it is 780. y is the baseline, so descenders fall below height minus
        // paddingBottom.
        canvas.drawText(text, result.getWidth() - bounds.width() - paddingRight,
                result.getHeight() - paddingBottom, paint);
        return result;
    }
}
