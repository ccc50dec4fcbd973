/*
 * Holds the attached view; clearView sets it back to null.
 */
package com.selmeno.chatapp.presenter.base;

public class BasePresenter<V> {
    protected V view;

    public void setView(V view) {
        this.view = view;
    }

    public void clearView() {
        view = null;
    }
}
