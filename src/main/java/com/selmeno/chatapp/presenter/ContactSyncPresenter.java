/*
 * Runs the interactor's contact sync for an id on the IO scheduler and delivers the result on the
 * Android main thread. syncContacts and loadContacts make the same call and differ only in which
 * view callback gets the list. The id and type are passed through unchanged to the view, and a
 * failed sync shows nothing.
 */
package com.selmeno.chatapp.presenter;

import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ContactInteractor;
import com.selmeno.chatapp.presenter.base.ContactBasePresenter;

import java.util.ArrayList;

public class ContactSyncPresenter extends ContactBasePresenter {

    private final ChatAppApi api;
    private final ContactInteractor interactor;

    public ContactSyncPresenter(ContactInteractor interactor, ChatAppApi api) {
        this.interactor = interactor;
        this.api = api;
    }

    public void syncContacts(Long id, int type) {
        interactor.syncContacts(id, api)
                  .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                  .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                  .subscribe((contacts, throwable) -> onContactsSynced(id, type, contacts, throwable));

    }

    /**
     * Returns early on error because contacts is null in that case; a detached view also drops the
     * result.
     */
    private void onContactsSynced(Long id, int type, ArrayList contacts, Throwable throwable) throws Exception {
        if (throwable != null) {
            return;
        }
        if (view != null) view.showSyncedContacts(id, contacts, type);
    }

    public void loadContacts(Long id, int type) {
        interactor.syncContacts(id, api)
                  .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                  .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                  .subscribe((contacts, throwable) -> onContactsLoaded(id, type, contacts, throwable));

    }

    /**
     * Same error and detached-view handling as onContactsSynced.
     */
    private void onContactsLoaded(Long id, int type, ArrayList contacts, Throwable throwable) throws Exception {
        if (throwable != null) {
            return;
        }
        if (view != null) view.showContacts(id, contacts, type);
    }

}
