/*
 * Fills AttachmentsActivity's presenter field from a Provider of BasePresenter. create and the
 * constructor only store the provider. Nothing is fetched until injectMembers, which rejects a
 * null activity and then assigns the result of get().
 */
package com.selmeno.chatapp.view.activities;

import com.selmeno.chatapp.presenter.BasePresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AttachmentsActivityInjector
    implements MembersInjector<AttachmentsActivity> {
  private final Provider<BasePresenter>
      attachmentsPresenterProvider;

  public AttachmentsActivityInjector(
      Provider<BasePresenter>
          attachmentsPresenterProvider) {
    // Java assert checks only when assertions are enabled. Otherwise a null provider is stored and
    // fails later, when injectMembers calls get().
    assert attachmentsPresenterProvider != null;
    this.attachmentsPresenterProvider = attachmentsPresenterProvider;
  }

  public static MembersInjector<AttachmentsActivity>
  create(
      Provider<BasePresenter>
          attachmentsPresenterProvider) {
    return new AttachmentsActivityInjector(attachmentsPresenterProvider);
  }

  @Override
  public void injectMembers(AttachmentsActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = attachmentsPresenterProvider.get();
  }
}
