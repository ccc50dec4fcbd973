/*
 * Dagger members injector that sets a ContactsRecyclerViewAdapter's contactsManager field to a
 * ContactSyncPresenter taken from the wrapped provider, after rejecting a null adapter with a
 * NullPointerException.
 */
package com.selmeno.chatapp.view.adapters;

import com.selmeno.chatapp.presenter.ContactSyncPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ContactsAdapterMembersInjector implements MembersInjector<ContactsRecyclerViewAdapter> {
  private final Provider<ContactSyncPresenter> presenterProvider;

  public ContactsAdapterMembersInjector(
      Provider<ContactSyncPresenter> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ContactsRecyclerViewAdapter> create(
      Provider<ContactSyncPresenter> presenterProvider) {
    return new ContactsAdapterMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ContactsRecyclerViewAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field is written directly, so it must stay non-private; each call asks the provider
    // again rather than reusing an earlier instance.
    instance.contactsManager = presenterProvider.get();
  }
}
