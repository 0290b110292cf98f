/*
 * Static helpers that build alert, list, multi-choice and progress dialogs on a given Activity.
 * Most are non-cancelable, so only a button or an item closes them. Button labels are fixed text
 * unless an overload takes positiveText and negativeText. initDialog returns an unshown dialog;
 * the others show theirs at once.
 */
package com.ixmevex.basemodule.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.ixmevex.basemodule.R;

public class DialogUtils {

    /**
     * One-button dialog. Back and outside touch are disabled, so pressing the button is the only
     * exit. The button dismisses the dialog even when listener1 is null.
     */
    public static void showPositiveDialog(Activity context, String title, String message, DialogInterface.OnClickListener listener1) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(title).setMessage(message)
                .setCancelable(false).setPositiveButton("确定", listener1);
        alertBuilder.create().show();

    }

    /**
     * listener1 handles the positive button and listener2 the negative one; each button dismisses
     * the dialog whether or not its listener is null.
     */
    public static void showNormalDialog(Activity context, String title, String message, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", listener1)
                .setNegativeButton("取消", listener2);
        alertBuilder.show();

    }

    /**
     * Same as the overload above, but the caller supplies both button labels.
     */
    public static void showNormalDialog(Activity context, String title, String message, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2, String positiveText, String negativeText) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, listener1)
                .setNegativeButton(negativeText, listener2);
        alertBuilder.show();

    }

	/**
	 * Takes a SpannableStringBuilder so styled spans in the message are kept.
	 */
	public static void showNormalDialog(Activity context, String title, SpannableStringBuilder message, DialogInterface.OnClickListener listener1,
									 DialogInterface.OnClickListener listener2, String positiveText, String negativeText) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(positiveText, listener1)
				.setNegativeButton(negativeText, listener2);
		alertBuilder.show();

	}

    /**
     * Returns a spinner with no buttons that cannot be cancelled by the user, so the caller must
     * call show() and later dismiss() itself.
     */
    public static ProgressDialog initDialog(String msg, Activity context) {

        //新建Dialog的时候context一定不能为applicationContext；
        ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(msg);
        pDialog.setCancelable(false);

        return pDialog;
    }

    public static void showSelectDialog(Activity activity, String[] items, DialogInterface.OnClickListener onClickListener, String title) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        // TextUtils.isEmpty is true for both null and "", so either leaves the dialog without a
        // title.
        if (!TextUtils.isEmpty(title)) {
            alertDialog.setTitle(title);
        }
        //添加取消按钮
        alertDialog.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        // A tap passes the item's index in items as which, and the list dialog then closes itself.
        alertDialog.setItems(items, onClickListener);
        //弹出dialog

        alertDialog.create().show();
    }

    /**
     * No item starts checked, since the checked array passed below is null. Each toggle reports
     * its index and new state to choiceClickListener, so the caller must track the selections; the
     * positive listener receives none.
     */
    public static void showMultiDialog(Activity context, String title, String[] items,
                                       DialogInterface.OnMultiChoiceClickListener choiceClickListener,
                                       DialogInterface.OnClickListener positiveClickListener
    ) {

        AlertDialog.Builder multiChoiceDialog = new AlertDialog.Builder(context);
        multiChoiceDialog.setTitle(title);
        // Only the two buttons can close this dialog.
        multiChoiceDialog.setCancelable(false);

        //插入多个item选项
        multiChoiceDialog.setMultiChoiceItems(items, null, choiceClickListener);

        multiChoiceDialog.setPositiveButton("确定", positiveClickListener);

        // Unlike the other helpers, this label comes from a string resource; the button just
        // dismisses and has no callback.
        multiChoiceDialog.setNegativeButton(context.getString(R.string.base_cancel), (dialog, which) -> dialog.dismiss());
        multiChoiceDialog.show();
    }
}
