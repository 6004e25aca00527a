package com.norvano.common.base;

import java.lang.ref.WeakReference;

/**
 * Base of the account presenters: holds the view weakly. The screen that owns a presenter hands its
 * view in with attachView.
 */
public abstract class BasePresenter<V> {

    protected WeakReference<V> mView;

    public void attachView(V view) {
        // Held weakly, so a presenter outliving its screen doesn't keep it alive. mView is null
        // before attachView, and get() can return null after the view is collected.
        mView = new WeakReference<>(view);
    }
}
