package com.ixmevex.basemodule.mvp.ui.base;

import android.os.Bundle;

import com.ixmevex.basemodule.base.BaseActivity;
import com.ixmevex.basemodule.mvp.presenter.BasePresenter;

public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity {

    protected P presenter;

    /**
     * Called before super.onCreate, so the presenter exists before any base-class setup runs but
     * may not rely on state created there.
     */
    protected abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    /** The presenter, under the name some screens use. */
    protected P getMPresenter() {
        return presenter;
    }

    /** The "please wait" dialog, under the name the watch screen uses. */
    protected android.app.Dialog getWaitingDialog() {
        return getProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
