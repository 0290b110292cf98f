/*
 * Loading dialog with a title and a cancel text. Touches outside it and the back key do not close
 * it; a click on the cancel text dismisses it and then notifies the optional
 * WaitingDialogListener.
 */
package com.ixmevex.firemodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixmevex.firemodule.R;
import com.draleno.xiaoqianxindialog.listener.DialogListener;

public class WaitingDialog extends Dialog {

    private TextView titleView;

    /**
     * Optional, and may be null; set through setCancelListener.
     */
    private WaitingDialogListener cancelListener;

    public interface WaitingDialogListener extends DialogListener {
        void onCancel(View view);
    }

    public WaitingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    protected void initView() {
        View dialog = View.inflate(getContext(), R.layout.fire_dialog_loading, null);
        setContentView(dialog);

        titleView = dialog.findViewById(R.id.tv_title);
        TextView cancelTv = dialog.findViewById(R.id.tv_cancel);

        cancelTv.setOnClickListener(this::onCancelClicked);
        // Returns true for a back key event with no repeat, which consumes it so that the back key
        // does not cancel the dialog.
        setOnKeyListener((dialog1, keyCode, event) -> isBackKey(dialog1, keyCode, event));
        setCanceledOnTouchOutside(false);
    }

    private void onCancelClicked(View view) {
        // The dialog is dismissed before the listener runs.
        dismiss();
        if (cancelListener != null) {
            cancelListener.onCancel(view);
        }
    }

    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0);
    }

    /**
     * A title that is not a String is ignored through the caught cast, and null or empty text
     * keeps the current title. Returns this for chaining.
     */
    public WaitingDialog setTitleText(Object title) {
        try {
            updateTitle((String) title);
        } catch (ClassCastException cce) {
            //ignore
        }
        return this;
    }

    /**
     * Returns this so it can be chained with setTitleText.
     */
    public WaitingDialog setCancelListener(WaitingDialogListener dialogListener) {
        try {
            this.cancelListener = dialogListener;
        } catch (ClassCastException cce) {
            //ignore
        }
        return this;
    }

    private void updateTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }
}
