// Stand-in for NiceSpinner 1.4 (org.angmarch.views): a text view showing the selected item; a tap opens the list
// below it and a pick selects that item and tells the listeners.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NiceSpinner extends AppCompatTextView {
    private List<?> items = Collections.emptyList();
    private int selectedIndex;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    private AdapterView.OnItemClickListener onItemClickListener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showList());
    }

    /** Shows the list's first item as selected. */
    public <T> void attachDataSource(List<T> list) {
        items = list;
        selectedIndex = 0;
        setText(list.isEmpty() ? "" : String.valueOf(list.get(0)));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public AdapterView.OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void addOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void showList() {
        if (items.isEmpty()) return;
        // The list shows every item, the selected one included, while NiceSpinner leaves the
        // selected item out of its dropdown.
        List<String> texts = new ArrayList<>();
        for (Object item : items) texts.add(String.valueOf(item));
        ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, texts));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            selectedIndex = position;
            setText(texts.get(position));
            if (onItemClickListener != null) onItemClickListener.onItemClick(parent, view, position, id);
            if (onItemSelectedListener != null) onItemSelectedListener.onItemSelected(parent, view, position, id);
        });
        popup.show();
    }
}
