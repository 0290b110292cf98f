/*
 * A ListView that measures itself at its full content height instead of scrolling within a bounded
 * height.
 */
package com.ixmevex.basemodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NoSlidingListView extends ListView {
    public NoSlidingListView(Context context) {
        super(context);
    }

    public NoSlidingListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    //重写onMeasure方法，并指定heightMeasureSpec的值，覆盖ListView的MeasureSpec.AT_MOST属性
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //高度上限取 Integer.MAX_VALUE >> 2，使列表完整展开
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // AT_MOST with a cap of 536870911 pixels lets ListView measure all rows and report their
        // total height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
