/*
 * Base presenter type whose view is an untyped Object.
 */
package com.selmeno.chatapp.presenter.base;

public abstract class ObjectBasePresenter extends
        BasePresenter<Object> {
}
