// Stand-in for PictureSelector 2.x's bundled RxPermissions (com.luck.picture.lib.permissions): the same requests as
// the RxPermissions stand-in.
package com.luck.picture.lib.permissions;

import androidx.fragment.app.FragmentActivity;

public class RxPermissions extends com.tbruyelle.rxpermissions2.RxPermissions {
    public RxPermissions(FragmentActivity activity) {
        super(activity);
    }
}
