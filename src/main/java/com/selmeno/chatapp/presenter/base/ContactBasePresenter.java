/*
 * Base for ContactSyncPresenter, typing its view as ContactView.
 */
package com.selmeno.chatapp.presenter.base;

import com.selmeno.chatapp.view.ContactView;

public abstract class ContactBasePresenter extends
        BasePresenter<ContactView> {
}
