/*
 * Fragment base that inflates the layout, creates a presenter for each new view, runs the init
 * hooks, and calls lazyLoad and onFragmentFirstVisible once, the first time the fragment is both
 * visible to the user and has a view. Visibility comes from the user-visible hint, which is
 * checked in onViewCreated and on every later setUserVisibleHint call. Show and hide events go to
 * onVisibilityChanged. The flags and rootView are reset in onCreate and onDestroy. Subscriptions
 * are cleared and the presenter is detached in onDestroyView.
 */
package com.ixmevex.basemodule.mvp.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixmevex.basemodule.mvp.presenter.BasePresenter;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseMvpLazyLoadFragment<P extends BasePresenter> extends Fragment {

    protected P presenter;
    protected CompositeDisposable disposables;
    /**
     * True once onVisibilityChanged(true) has been sent, so a hide is reported only after a
     * matching show.
     */
    private boolean isVisibleLoaded;
    /**
     * True until lazyLoad has run for this fragment instance.
     */
    private boolean isFirstLoad;
    private boolean isViewCached;

    /**
     * The first view handed to onViewCreated; while null, setUserVisibleHint does nothing.
     */
    private View rootView;

    /**
     * 布局id
     */
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected void initData() {
    }

    protected void initEvent() {
    }

    protected abstract P createPresenter();

    protected void lazyLoad() {
    }

    /** Called once, when the fragment first becomes visible. */
    protected void onFragmentFirstVisible() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared rather than disposed in onDestroyView, so the same container stays usable for
        // the next view.
        disposables = new CompositeDisposable();
        resetState();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // A fresh presenter for each view, because onDestroyView detaches the previous one.
        presenter = createPresenter();
        initView();
        initData();
        initEvent();

        // rootView is only reset in onDestroy, so a view recreated after onDestroyView skips this
        // block and its load and visibility calls.
        if (rootView == null) {
            rootView = view;

            // Covers hints that arrived before the view existed, which setUserVisibleHint skipped.
            if (getUserVisibleHint()) {
                if (isFirstLoad) {
                    lazyLoad();
                    onFragmentFirstVisible();

                    isFirstLoad = false;
                }
                onVisibilityChanged(true);
                isVisibleLoaded = true;
            }
        }

        super.onViewCreated(isViewCached ? rootView : view, savedInstanceState);
    }

    /**
     * 可见状态发生变化, 取决于 setUserVisibleHint 方法, 在销毁时不执行
     */
    protected void onVisibilityChanged(boolean visible) {
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        resetState();
    }

    private void resetState() {
        isFirstLoad = true;
        isVisibleLoaded = false;
        rootView = null;
        isViewCached = true;

    }

    @Override
    public void onDestroyView() {
        // clear disposes current subscriptions but, unlike dispose, leaves the container open for
        // reuse.
        disposables.clear();
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (rootView == null) {
            return;
        }
        if (isFirstLoad && isVisibleToUser) {

            lazyLoad();
            onFragmentFirstVisible();
            isFirstLoad = false;
        }

        if (isVisibleToUser) {
            onVisibilityChanged(true);
            isVisibleLoaded = true;
        } else {
            // Repeated false hints fire nothing, because this flag is dropped on the first hide.
            if (isVisibleLoaded) {
                isVisibleLoaded = false;
                onVisibilityChanged(false);
            }
        }
    }

}
