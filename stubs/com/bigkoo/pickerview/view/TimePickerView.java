// Stand-in for Android-PickerView's TimePickerView (com.contrarywind:Android-PickerView 4.x): one wheel for each
// shown field; the picked time is kept inside the range.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] wheels = new NumberPicker[6];
    private Calendar base;

    public TimePickerView(PickerOptions options) {
        super(options);
    }

    public void setDate(Calendar date) {
        options.date = date;
    }

    @Override
    protected View createWheels(Context context) {
        base = clamp(options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance());
        int minYear = options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900;
        int maxYear = options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100;
        // Month, day and time wheels always span their full ranges, day 1 to 31 in any month,
        // where the library narrows them to the month and the range; returnData caps the day at
        // the month's end and clamp moves the result into the range.
        int[][] ranges = {{minYear, maxYear}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 6; i++) {
            int value = base.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            wheels[i] = options.type[i] ? wheel(row, options.labels[i], ranges[i][0], ranges[i][1], value) : null;
        }
        return row;
    }

    @Override
    protected void returnData(View v) {
        Calendar picked = (Calendar) base.clone();
        picked.set(Calendar.MILLISECOND, 0);
        int day = value(2, picked.get(Calendar.DAY_OF_MONTH));
        picked.set(Calendar.DAY_OF_MONTH, 1);
        picked.set(Calendar.YEAR, value(0, picked.get(Calendar.YEAR)));
        picked.set(Calendar.MONTH, value(1, picked.get(Calendar.MONTH) + 1) - 1);
        picked.set(Calendar.DAY_OF_MONTH, Math.min(day, picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
        for (int i = 3; i < 6; i++) picked.set(FIELDS[i], value(i, picked.get(FIELDS[i])));
        options.timeSelectListener.onTimeSelect(clamp(picked).getTime(), v);
    }

    private int value(int index, int fallback) {
        return wheels[index] != null ? wheels[index].getValue() : fallback;
    }

    private Calendar clamp(Calendar c) {
        if (options.startDate != null && c.before(options.startDate)) c.setTimeInMillis(options.startDate.getTimeInMillis());
        if (options.endDate != null && c.after(options.endDate)) c.setTimeInMillis(options.endDate.getTimeInMillis());
        return c;
    }
}
