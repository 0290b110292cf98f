// Stand-in for Android-PickerView's BasePickerView (com.contrarywind:Android-PickerView 4.x): a title bar with
// cancel and confirm over a row of NumberPicker wheels, shown in a dialog or docked at the activity's bottom.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions options;
    private Dialog dialog;
    private View shown;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
    }

    /** The wheels under the title bar. */
    protected abstract View createWheels(Context context);

    /** Gives the wheels' values to the listener. */
    protected abstract void returnData(View v);

    public void show() {
        close();
        Context c = options.context;
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(c);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(c);
        cancel.setText("取消");
        Button submit = new Button(c);
        submit.setText("确定");
        TextView title = new TextView(c);
        title.setText(options.title);
        title.setGravity(Gravity.CENTER);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        View divider = new View(c);
        divider.setBackgroundColor(options.dividerColor);
        root.addView(bar);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(createWheels(c));
        cancel.setOnClickListener(v -> close());
        submit.setOnClickListener(v -> {
            returnData(v);
            close();
        });
        if (options.isDialog || !(c instanceof Activity)) {
            dialog = new Dialog(c);
            dialog.setContentView(root);
            dialog.show();
        } else {
            ((FrameLayout) ((Activity) c).getWindow().getDecorView()).addView(root, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        shown = root;
    }

    private void close() {
        if (dialog != null) dialog.dismiss();
        else if (shown != null && shown.getParent() != null) ((ViewGroup) shown.getParent()).removeView(shown);
        dialog = null;
        shown = null;
    }

    /** Adds a wheel from min to max showing value, followed by its label, to the row. */
    protected NumberPicker wheel(LinearLayout row, String label, int min, int max, int value) {
        Context c = row.getContext();
        NumberPicker wheel = new NumberPicker(c);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(Math.max(min, Math.min(max, value)));
        wheel.setWrapSelectorWheel(options.cyclic);
        // Before Android Q, NumberPicker has no setTextColor or setTextSize, so the content colour
        // and size are ignored there, while the library's wheels always use them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextColor(options.textColorCenter);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.textSizeContent,
                    c.getResources().getDisplayMetrics()));
        }
        row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (label != null && !label.isEmpty()) {
            TextView text = new TextView(c);
            text.setText(label);
            row.addView(text);
        }
        return wheel;
    }
}
