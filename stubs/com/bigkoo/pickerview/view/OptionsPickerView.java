// Stand-in for Android-PickerView's OptionsPickerView (com.contrarywind:Android-PickerView 4.x): one wheel of
// options, or two where the second lists the children of the first's choice.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<? extends T> options1 = Collections.emptyList();
    private List<? extends List<? extends T>> options2;
    private NumberPicker first;
    private NumberPicker second;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<? extends T> options1Items) {
        setPicker(options1Items, null);
    }

    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items) {
        options1 = options1Items;
        options2 = options2Items;
    }

    @Override
    protected View createWheels(Context context) {
        LinearLayout row = new LinearLayout(context);
        first = fill(wheel(row, "", 0, 0, 0), options1);
        second = null;
        if (options2 != null) {
            second = fill(wheel(row, "", 0, 0, 0), options2.isEmpty() ? null : options2.get(0));
            first.setOnValueChangedListener((picker, oldValue, newValue) ->
                    fill(second, newValue < options2.size() ? options2.get(newValue) : null));
        }
        return row;
    }

    @Override
    protected void returnData(View v) {
        // The third index is always 0: this stub has no third wheel, though the library's
        // setPicker also takes a third level.
        options.optionsSelectListener.onOptionsSelect(first.getValue(), second != null ? second.getValue() : 0, 0, v);
    }

    private static NumberPicker fill(NumberPicker wheel, List<?> items) {
        int n = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(1, n)];
        texts[0] = "";
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        return wheel;
    }
}
