package com.ixmevex.basemodule.mvp.presenter;

import io.reactivex.disposables.CompositeDisposable;

public class BasePresenter<V> {

    public V view;
    /**
     * Owns subscriptions added by the presenter; detachView releases them all together.
     */
    protected CompositeDisposable disposables;

    /**
     * The view is attached before the container is created, so a subclass must not touch
     * disposables from inside attachView.
     */
    public BasePresenter(V view) {
        attachView(view);
        this.disposables = new CompositeDisposable();
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        // Released before the view is dropped, so pending results are not delivered to a view that
        // has left.
        this.disposables.dispose();
        view = null;
    }

    /** The same container as disposables, under the name some presenters use. */
    protected CompositeDisposable getCompositeDisposable() {
        return disposables;
    }

    protected CompositeDisposable getMDisposables() {
        return disposables;
    }

    /** The attached view, under the name some presenters use. */
    public V getMView() {
        return view;
    }

}
