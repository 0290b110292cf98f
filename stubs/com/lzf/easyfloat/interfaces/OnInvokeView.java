// Stand-in for EasyFloat's OnInvokeView (com.github.princekin-f:EasyFloat 1.x): receives the inflated float view.
package com.lzf.easyfloat.interfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}
