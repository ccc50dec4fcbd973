/*
 * Base for AccountPresenter, whose view is typed as plain Object.
 */
package com.selmeno.chatapp.presenter.base;

public abstract class AccountBasePresenter extends BasePresenter<Object> {
}
