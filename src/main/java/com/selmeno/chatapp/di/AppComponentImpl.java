/*
 * Builds the app's object graph and injects it into objects the framework creates. Builder gathers
 * five modules. The private constructor then runs initialize once, which turns each module method
 * into a provider and combines those providers into one members injector per target class. Every
 * provider that is not an injector is memoized by DoubleCheck. Within one component, each
 * dependency, such as the ChatAppApi, the Gson or a given presenter, therefore exists once and is
 * shared by every class that receives it. The inject methods only forward to those injectors.
 */
package com.selmeno.chatapp.di;

import android.content.Context;

import com.selmeno.chatapp.App;
import com.selmeno.chatapp.AppMembersInjector;
import com.selmeno.chatapp.ChatFirebaseMessagingService;
import com.selmeno.chatapp.ChatFirebaseMessagingServiceMembersInjector;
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
import com.selmeno.chatapp.view.activities.AttachmentsActivity;
import com.selmeno.chatapp.view.activities.AttachmentsActivityInjector;
import com.selmeno.chatapp.view.activities.ChatActivity;
import com.selmeno.chatapp.view.activities.ChatActivityInjector;
import com.selmeno.chatapp.view.activities.ChatMembersActivity;
import com.selmeno.chatapp.view.activities.ChatMembersActivityInjector;
import com.selmeno.chatapp.view.activities.EditChatActivity;
import com.selmeno.chatapp.view.activities.EditChatActivityInjector;
import com.selmeno.chatapp.view.activities.MainActivity;
import com.selmeno.chatapp.view.activities.MainActivityInjector;
import com.selmeno.chatapp.view.activities.SignUpActivity;
import com.selmeno.chatapp.view.activities.SignUpActivityInjector;
import com.selmeno.chatapp.view.activities.SplashActivity;
import com.selmeno.chatapp.view.activities.SplashActivityInjector;
import com.selmeno.chatapp.view.adapters.ChatMessagesAdapterMembersInjector;
import com.selmeno.chatapp.view.adapters.ChatMessagesRecyclerViewAdapter;
import com.selmeno.chatapp.view.adapters.ContactsAdapterMembersInjector;
import com.selmeno.chatapp.view.adapters.ContactsRecyclerViewAdapter;
import com.selmeno.chatapp.view.fragments.ChatListFragment;
import com.selmeno.chatapp.view.fragments.ChatListFragment_MembersInjector;
import com.selmeno.chatapp.view.fragments.EditProfileFragment;
import com.selmeno.chatapp.view.fragments.EditProfileFragment_MembersInjector;

public final class AppComponentImpl implements AppComponent {
  /**
   * Built from the ProfileStore and ChatAppApi providers; used only by inject(App).
   */
  private dagger.MembersInjector<App> appInjector;

  /**
   * Application Context from ApplicationModule; both stores built from utilModule take it as
   * input.
   */
  private javax.inject.Provider<Context> contextProvider;

  /**
   * Cached ProfileStore, given to the App injector and to five presenter providers:
   * PhoneVerification, ProfileGate, ProfileEdit, CreateRoom and ChatPresenter.
   */
  private javax.inject.Provider<ProfileStore> userRepositoryProvider;

  /**
   * Cached ChatAppApi shared by the App, the messaging service and every presenter provider except
   * fileStorageProvider, which takes no dependencies.
   */
  private javax.inject.Provider<ChatAppApi> chatAppApiProvider;

  /**
   * Supplies a PhoneVerificationPresenter, injected into SignUpActivity.
   */
  private javax.inject.Provider<PhoneVerificationPresenter> profilePresenterProvider;

  private dagger.MembersInjector<SignUpActivity> signUpActivityInjector;

  /**
   * Supplies a ProfileGatePresenter, injected into SplashActivity.
   */
  private javax.inject.Provider<ProfileGatePresenter> signUpPresenterProvider;

  private dagger.MembersInjector<SplashActivity> splashActivityInjector;

  /**
   * Supplies a ProfileEditPresenter, injected into EditProfileFragment.
   */
  private javax.inject.Provider<ProfileEditPresenter> loginPresenterProvider;

  private dagger.MembersInjector<EditProfileFragment> editProfileFragmentInjector;

  /**
   * One Gson shared by the CreateRoom and ChatRoomEdit presenters and by the injectors for
   * ChatMembersActivity, ChatListFragment and ChatActivity.
   */
  private javax.inject.Provider<com.google.gson.Gson> gsonProvider;

  /**
   * Cached ContactInteractor built from utilModule and the Context; used by the CreateRoom,
   * ContactSync, ChatRoomEdit, RoomList and ChatPresenter providers.
   */
  private javax.inject.Provider<ContactInteractor> chatStoreProvider;

  /**
   * Supplies a CreateRoomPresenter, injected into ChatMembersActivity.
   */
  private javax.inject.Provider<CreateRoomPresenter> chatMessagesPresenterProvider;

  private dagger.MembersInjector<ChatMembersActivity> chatMembersActivityInjector;

  /**
   * Supplies a ContactSyncPresenter, injected into ContactsRecyclerViewAdapter.
   */
  private javax.inject.Provider<ContactSyncPresenter> contactsPresenterProvider;

  private dagger.MembersInjector<ContactsRecyclerViewAdapter> contactsAdapterInjector;

  /**
   * Supplies a ChatRoomEditPresenter, injected into EditChatActivity.
   */
  private javax.inject.Provider<ChatRoomEditPresenter> groupPresenterProvider;

  private dagger.MembersInjector<EditChatActivity> editChatActivityInjector;

  /**
   * Supplies a RoomListPresenter, injected into ChatListFragment.
   */
  private javax.inject.Provider<RoomListPresenter> chatListPresenterProvider;

  private dagger.MembersInjector<ChatListFragment> chatListFragmentInjector;

  private dagger.MembersInjector<ChatActivity> chatActivityInjector;

  /**
   * Supplies a ChatPresenter, injected into ChatActivity.
   */
  private javax.inject.Provider<ChatPresenter> membersPresenterProvider;

  private dagger.MembersInjector<MainActivity> mainActivityInjector;

  /**
   * Supplies an AccountPresenter, injected into MainActivity.
   */
  private javax.inject.Provider<AccountPresenter> attachmentsPresenterProvider;

  /**
   * Supplies a UserPresenter, injected into ChatMessagesRecyclerViewAdapter.
   */
  private javax.inject.Provider<UserPresenter> editChatPresenterProvider;

  private dagger.MembersInjector<ChatMessagesRecyclerViewAdapter> chatMessagesAdapterInjector;

  private dagger.MembersInjector<ChatFirebaseMessagingService> fcmServiceInjector;

  /**
   * Supplies a BasePresenter, injected into AttachmentsActivity.
   */
  private javax.inject.Provider<BasePresenter> fileStorageProvider;

  private dagger.MembersInjector<AttachmentsActivity> attachmentsActivityInjector;

  /**
   * Private, so Builder.build is the only way in, and initialize runs exactly once per instance.
   * The assert checks the builder only when assertions are enabled.
   */
  private AppComponentImpl(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Start here: set applicationModule on the returned Builder, then call build.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order of assignments below is required. Each create call receives a field's current value,
   * so a provider must be assigned before the first line that passes it on. For example, moving
   * the contextProvider assignment below the userRepositoryProvider line would hand a null to that
   * factory.
   */
  private void initialize(final Builder builder) {
    // Every provider built here, except the member injectors, is passed through dagger.internal.DoubleCheck.provider.
    this.contextProvider =
        dagger.internal.DoubleCheck.provider(ApplicationContextFactory.create(builder.applicationModule));
    this.userRepositoryProvider =
        dagger.internal.DoubleCheck.provider(ChatInteractorFactory.create(builder.utilModule, contextProvider));
    // DoubleCheck is lazy, so ApiModule is not called here. The first get() creates the
    // FirebaseChatAppApi, and every later get() returns that same object.
    this.chatAppApiProvider = dagger.internal.DoubleCheck.provider(ChatAppApiFactory.create(builder.apiModule));
    this.appInjector = AppMembersInjector.create(userRepositoryProvider, chatAppApiProvider);
    this.profilePresenterProvider =
        dagger.internal.DoubleCheck.provider(
            ContactPresenterFactory.create(
                builder.interactorModule, userRepositoryProvider, chatAppApiProvider));
    this.signUpActivityInjector = SignUpActivityInjector.create(profilePresenterProvider);
    this.signUpPresenterProvider =
        dagger.internal.DoubleCheck.provider(
            RoomPresenterFactory.create(
                builder.interactorModule, userRepositoryProvider, chatAppApiProvider));
    this.splashActivityInjector = SplashActivityInjector.create(signUpPresenterProvider);
    this.loginPresenterProvider =
            dagger.internal.DoubleCheck.provider(
                    ChatListPresenterFactory2.create(
                            builder.interactorModule, userRepositoryProvider, chatAppApiProvider));
    this.editProfileFragmentInjector = EditProfileFragment_MembersInjector.create(loginPresenterProvider);
    // Assigned before its first consumer, the CreateRoom presenter provider just below.
    this.gsonProvider = dagger.internal.DoubleCheck.provider(GsonFactory.create(builder.gsonModule));
    this.chatStoreProvider = dagger.internal.DoubleCheck.provider(InteractorFactory.create(builder.utilModule, contextProvider));
    // Every argument here is a DoubleCheck provider. The ProfileStore, ChatAppApi, Gson and
    // ContactInteractor this presenter receives are therefore the same objects the other
    // presenters receive.
    this.chatMessagesPresenterProvider =
        dagger.internal.DoubleCheck.provider(
            ChatMessagesPresenterFactory.create(
                builder.interactorModule,
                userRepositoryProvider,
                chatAppApiProvider,
                gsonProvider,
                chatStoreProvider));
    // ChatMembersActivity gets both the cached presenter and the shared Gson.
    this.chatMembersActivityInjector =
        ChatMembersActivityInjector.create(chatMessagesPresenterProvider, gsonProvider);
    this.contactsPresenterProvider =
        dagger.internal.DoubleCheck.provider(
            ChatPresenterFactory.create(
                builder.interactorModule, chatStoreProvider, chatAppApiProvider));
    this.contactsAdapterInjector = ContactsAdapterMembersInjector.create(contactsPresenterProvider);
    this.groupPresenterProvider =
        dagger.internal.DoubleCheck.provider(
            GsonPresenterFactory.create(
                builder.interactorModule, chatAppApiProvider, gsonProvider, chatStoreProvider));
    this.editChatActivityInjector = EditChatActivityInjector.create(groupPresenterProvider);
    this.chatListPresenterProvider =
        dagger.internal.DoubleCheck.provider(
            ChatListPresenterFactory.create(
                builder.interactorModule, chatAppApiProvider, chatStoreProvider));
    this.chatListFragmentInjector =
        ChatListFragment_MembersInjector.create(chatListPresenterProvider, gsonProvider);
    this.membersPresenterProvider =
        dagger.internal.DoubleCheck.provider(
            MembersPresenterFactory.create(
                builder.interactorModule,
                userRepositoryProvider,
                chatAppApiProvider,
                chatStoreProvider));
    this.chatActivityInjector = ChatActivityInjector.create(gsonProvider, membersPresenterProvider);
    this.attachmentsPresenterProvider = dagger.internal.DoubleCheck.provider(ApiProviderFactory.create(builder.interactorModule, chatAppApiProvider));
    this.mainActivityInjector = MainActivityInjector.create(attachmentsPresenterProvider);
    this.editChatPresenterProvider = dagger.internal.DoubleCheck.provider(
        EditChatPresenterFactory.create(builder.interactorModule, chatAppApiProvider));
    this.chatMessagesAdapterInjector = ChatMessagesAdapterMembersInjector.create(editChatPresenterProvider);
    // The messaging service receives only the ChatAppApi provider, so it shares the same API
    // object as the presenters.
    this.fcmServiceInjector = ChatFirebaseMessagingServiceMembersInjector.create(chatAppApiProvider);
    this.fileStorageProvider = dagger.internal.DoubleCheck.provider(FileStorageFactory.create(builder.interactorModule));
    this.attachmentsActivityInjector = AttachmentsActivityInjector.create(fileStorageProvider);
  }

  @Override
  public void inject(App app) {
    // Like every inject method here, this only forwards to an injector built in initialize. The
    // argument must already exist, because the component never creates it.
    appInjector.injectMembers(app);
  }

  @Override
  public void inject(SignUpActivity signUpActivity) {
    signUpActivityInjector.injectMembers(signUpActivity);
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    splashActivityInjector.injectMembers(splashActivity);
  }

  @Override
  public void inject(EditProfileFragment editProfileFragment) {
    editProfileFragmentInjector.injectMembers(editProfileFragment);
  }

  @Override
  public void inject(ChatMembersActivity chatMembersActivity) {
    chatMembersActivityInjector.injectMembers(chatMembersActivity);
  }

  @Override
  public void inject(ContactsRecyclerViewAdapter adapter) {
    contactsAdapterInjector.injectMembers(adapter);
  }

  @Override
  public void inject(EditChatActivity editChatActivity) {
    editChatActivityInjector.injectMembers(editChatActivity);
  }

  @Override
  public void inject(ChatListFragment chatListFragment) {
    chatListFragmentInjector.injectMembers(chatListFragment);
  }

  @Override
  public void inject(ChatActivity chatActivity) {
    chatActivityInjector.injectMembers(chatActivity);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(ChatMessagesRecyclerViewAdapter adapter) {
    chatMessagesAdapterInjector.injectMembers(adapter);
  }

  @Override
  public void inject(ChatFirebaseMessagingService chatFirebaseMessagingService) {
    fcmServiceInjector.injectMembers(chatFirebaseMessagingService);
  }

  @Override
  public void inject(AttachmentsActivity attachmentsActivity) {
    attachmentsActivityInjector.injectMembers(attachmentsActivity);
  }

  /**
   * Only applicationModule can be set from outside. The other four modules are always created by
   * build with their no-argument constructors.
   */
  public static final class Builder {
    private ApplicationModule applicationModule;

    private ApiModule apiModule;

    private InteractorModule interactorModule;

    private GsonModule gsonModule;

    private InteractorModule2 utilModule;

    private Builder() {}

    /**
     * Throws IllegalStateException naming ApplicationModule if it was never set. Calling build
     * twice reuses the same module objects but yields two components, each with its own cached
     * instances.
     */
    public AppComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (utilModule == null) {
        // The utilModule field holds an InteractorModule2, which is passed to both the
        // ProfileStore and ContactInteractor factories.
        this.utilModule = new InteractorModule2();
      }
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      if (interactorModule == null) {
        this.interactorModule = new InteractorModule();
      }
      if (gsonModule == null) {
        this.gsonModule = new GsonModule();
      }
      return new AppComponentImpl(this);
    }

    /**
     * The argument is passed through dagger.internal.Preconditions.checkNotNull before it is stored.
     */
    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = dagger.internal.Preconditions.checkNotNull(applicationModule);
      // Returns this builder so the call can chain into build. A null argument has already failed
      // with NullPointerException on the line above.
      return this;
    }
  }
}
