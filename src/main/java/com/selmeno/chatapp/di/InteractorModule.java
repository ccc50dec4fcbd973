/*
 * Creates each presenter with new from the arguments it is given, so every call returns a fresh
 * object and no state is kept here. Sharing comes from the DoubleCheck providers in
 * AppComponentImpl. The methods are package-private, so only classes in the di package, such as
 * the factories, can call them. Trace presenters by return type: provideChatInteractor, for
 * example, yields a ProfileEditPresenter.
 */
package com.selmeno.chatapp.di;

import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ContactInteractor;
import com.selmeno.chatapp.model.interactors.ProfileStore;
import com.selmeno.chatapp.presenter.AccountPresenter;
import com.selmeno.chatapp.presenter.BasePresenter;
import com.selmeno.chatapp.presenter.ChatPresenter;
import com.selmeno.chatapp.presenter.ChatRoomEditPresenter;
import com.selmeno.chatapp.presenter.ContactSyncPresenter;
import com.selmeno.chatapp.presenter.CreateRoomPresenter;
import com.selmeno.chatapp.presenter.PhoneVerificationPresenter;
import com.selmeno.chatapp.presenter.ProfileEditPresenter;
import com.selmeno.chatapp.presenter.ProfileGatePresenter;
import com.selmeno.chatapp.presenter.RoomListPresenter;
import com.selmeno.chatapp.presenter.UserPresenter;

/**
 * Presenter implementation provider
 */
public class InteractorModule {


    PhoneVerificationPresenter provideProfileInteractor(ProfileStore userRepository, ChatAppApi chatAppApi) {
        return new PhoneVerificationPresenter(userRepository, chatAppApi);
    }

    ProfileGatePresenter provideSignUpInteractor(ProfileStore userRepository, ChatAppApi chatAppApi) {
        return new ProfileGatePresenter(userRepository, chatAppApi);
    }

  ProfileEditPresenter provideChatInteractor(ProfileStore userRepository, ChatAppApi chatAppApi) {
    return new ProfileEditPresenter(userRepository, chatAppApi);
  }

    /**
     * Called by ChatMessagesPresenterFactory; the four arguments go to CreateRoomPresenter in the
     * order received.
     */
    CreateRoomPresenter provideChatMessagesInteractor(ProfileStore userRepository, ChatAppApi chatAppApi,
        com.google.gson.Gson gson, ContactInteractor chatStore) {
        return new CreateRoomPresenter(userRepository, chatAppApi, gson, chatStore);
    }

    /**
     * Passes the ContactInteractor first and the ChatAppApi second to ContactSyncPresenter.
     */
    ContactSyncPresenter provideContactsInteractor(ContactInteractor chatStore, ChatAppApi userRepository) {
        return new ContactSyncPresenter(chatStore, userRepository);
    }

    ChatRoomEditPresenter provideGroupInteractor(ChatAppApi chatAppApi, com.google.gson.Gson gson, ContactInteractor messageStore) {
        return new ChatRoomEditPresenter(chatAppApi, gson, messageStore);
    }

    /**
     * Called by ChatListPresenterFactory, which fetches both arguments from its providers on each
     * get().
     */
    RoomListPresenter provideChatListInteractor(ChatAppApi chatAppApi, ContactInteractor messageStore) {
        return new RoomListPresenter(chatAppApi, messageStore);
    }

    /**
     * Called by MembersPresenterFactory with the ProfileStore, ChatAppApi and ContactInteractor in
     * that order.
     */
    ChatPresenter provideMembersInteractor(ProfileStore userRepository, ChatAppApi chatAppApi,
        ContactInteractor messageStore) {
        return new ChatPresenter(userRepository, chatAppApi, messageStore);
    }

    AccountPresenter provideAttachmentsInteractor(ChatAppApi chatAppApi) {
        return new AccountPresenter(chatAppApi);
    }

    /**
     * Called by EditChatPresenterFactory; the ChatAppApi is the only dependency.
     */
    UserPresenter provideEditChatInteractor(ChatAppApi chatAppApi) {
        return new UserPresenter(chatAppApi);
    }

    /**
     * Called by FileStorageFactory. It takes no dependencies, so this presenter shares nothing
     * with the others.
     */
    BasePresenter provideFileStorage() {
        return new BasePresenter();
    }
}
