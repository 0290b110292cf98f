/*
 * RecyclerView calls two passes for every layout and frame. getItemOffsets reserves size pixels
 * below or to the right of each item, and onDraw fills exactly that reserved strip with the
 * paint's colour. Both passes ask isLast, so the last adapter item never gets a strip. The
 * orientation is fixed at construction through the two factories.
 */
package com.ixmevex.basemodule.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A coloured gap between the items of a list: below each item of a vertical list, or to the
 * right of each item of a horizontal one (none after the last item).
 */
public class CommItemDecoration extends RecyclerView.ItemDecoration {

    private final boolean vertical;
    private final int size;
    /**
     * Holds the strip colour; that colour alone decides whether onDraw paints anything.
     */
    private final Paint paint = new Paint();

    private CommItemDecoration(boolean vertical, int color, int size) {
        this.vertical = vertical;
        this.size = size;
        paint.setColor(color);
    }

    public static CommItemDecoration createVertical(Context context, int color, int size) {
        return new CommItemDecoration(true, color, size);
    }

    public static CommItemDecoration createHorizontal(Context context, int color, int size) {
        return new CommItemDecoration(false, color, size);
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // With no adapter, every item counts as last, so nothing is offset or drawn. With 5 items,
        // only position 4 is last, and positions 0 to 3 each get a strip.
        return adapter == null || position == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (vertical) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A colour of 0 (fully transparent) skips painting, but the offsets still leave an empty
        // gap of size pixels.
        if (paint.getColor() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            if (vertical) {
                // The rectangle starts at the child's bottom edge and is size pixels tall,
                // matching the strip getItemOffsets reserved.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
