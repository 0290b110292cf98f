package com.ixmevex.basemodule.mvp.presenter;

public class BasePresenter<V> {

    public V view;
    /**
     * Owns subscriptions added by the presenter; detachView releases them all together.
     */
    protected io.reactivex.b.a disposables;

    /**
     * The view is attached before the container is created, so a subclass must not touch
     * disposables from inside attachView.
     */
    public BasePresenter(V view) {
        attachView(view);
        this.disposables = new io.reactivex.b.a();
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        // Released before the view is dropped, so pending results are not delivered to a view that
        // has left.
        this.disposables.a();
        view = null;
    }

}
