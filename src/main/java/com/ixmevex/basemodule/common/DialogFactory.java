/*
 * Maps a numeric dialog type to a new dialog from the dialog library, each using the base Dialog
 * style. Types 2, 6 and 7 are supported. Any other type throws.
 */
package com.ixmevex.basemodule.common;

import android.app.Activity;

import com.ixmevex.basemodule.R;
import com.draleno.xiaoqianxindialog.DialogConfig;
import com.draleno.xiaoqianxindialog.base.BaseDialog;
import com.draleno.xiaoqianxindialog.view.InputPasswordDialog;
import com.draleno.xiaoqianxindialog.view.InputSpeedSizeDialog;
import com.draleno.xiaoqianxindialog.view.SingleChoiceDialog;

/**
 * <p>描述：dialog 工厂类</p>
 * <p>
 */

public class DialogFactory {
    public static BaseDialog createDialog(int type, Activity mActivity) {
        switch (type) {
            case 2:
                // The theme colour is set on the library's shared config before the choice dialog
                // is created. The setting is not reset afterwards.
                DialogConfig.Companion.setThemeColor("#3265d9");
                BaseDialog listDialog = new SingleChoiceDialog(mActivity, R.style.Dialog);
                return listDialog;
            case 6:
                return new InputPasswordDialog(mActivity,R.style.Dialog);
            case 7:
                return new InputSpeedSizeDialog(mActivity, R.style.Dialog);
            default:
               // Unknown types fail fast with a RuntimeException whose message comes from the
               // activity's resources.
               throw new RuntimeException(mActivity.getString(R.string.base_no_such_dialog));
        }
    }

    /** The same factory under the name most callers use. */
    public static BaseDialog create(int type, Activity mActivity) {
        // Passes straight through, so both names accept the same types and throw for the same
        // unknown ones.
        return createDialog(type, mActivity);
    }
}
