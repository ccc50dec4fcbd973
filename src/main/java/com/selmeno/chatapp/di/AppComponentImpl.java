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

/**
 * Wires all providers and member injectors. All wiring happens once, in the constructor.
 */
public final class AppComponentImpl implements AppComponent {
  private a.a_2<App> appInjector;

  private javax.a.a_2<Context> contextProvider;

  private javax.a.a_2<ProfileStore> userRepositoryProvider;

  private javax.a.a_2<ChatAppApi> chatAppApiProvider;

  private javax.a.a_2<PhoneVerificationPresenter> profilePresenterProvider;

  private a.a_2<SignUpActivity> signUpActivityInjector;

  private javax.a.a_2<ProfileGatePresenter> signUpPresenterProvider;

  private a.a_2<SplashActivity> splashActivityInjector;

  private javax.a.a_2<ProfileEditPresenter> loginPresenterProvider;

  private a.a_2<EditProfileFragment> editProfileFragmentInjector;

  private javax.a.a_2<com.google.gson.e> gsonProvider;

  private javax.a.a_2<ContactInteractor> chatStoreProvider;

  private javax.a.a_2<CreateRoomPresenter> chatMessagesPresenterProvider;

  private a.a_2<ChatMembersActivity> chatMembersActivityInjector;

  private javax.a.a_2<ContactSyncPresenter> contactsPresenterProvider;

  private a.a_2<ContactsRecyclerViewAdapter> contactsAdapterInjector;

  private javax.a.a_2<ChatRoomEditPresenter> groupPresenterProvider;

  private a.a_2<EditChatActivity> editChatActivityInjector;

  private javax.a.a_2<RoomListPresenter> chatListPresenterProvider;

  private a.a_2<ChatListFragment> chatListFragmentInjector;

  private a.a_2<ChatActivity> chatActivityInjector;

  private javax.a.a_2<ChatPresenter> membersPresenterProvider;

  private a.a_2<MainActivity> mainActivityInjector;

  private javax.a.a_2<AccountPresenter> attachmentsPresenterProvider;

  private javax.a.a_2<UserPresenter> editChatPresenterProvider;

  private a.a_2<ChatMessagesRecyclerViewAdapter> chatMessagesAdapterInjector;

  private a.a_2<ChatFirebaseMessagingService> fcmServiceInjector;

  private javax.a.a_2<BasePresenter> fileStorageProvider;

  private a.a_2<AttachmentsActivity> attachmentsActivityInjector;

  /**
   * Only the Builder creates this class. build() has already filled every module, so initialize
   * can read them directly.
   */
  private AppComponentImpl(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Providers are assigned in dependency order. Each line may use only fields set above it, or it
   * captures null. For example, contextProvider must exist before userRepositoryProvider is built
   * from it.
   */
  private void initialize(final Builder builder) {
    // Every provider built here, except the member injectors, is passed through a.a.a_2.a.
    this.contextProvider =
        a.a.a_2.a(ApplicationContextFactory.create(builder.applicationModule));
    this.userRepositoryProvider =
        a.a.a_2.a(ChatInteractorFactory.create(builder.utilModule, contextProvider));
    // Built before appInjector and every presenter factory, since all of them take
    // chatAppApiProvider.
    this.chatAppApiProvider = a.a.a_2.a(ChatAppApiFactory.create(builder.apiModule));
    // App gets the same ProfileStore and ChatAppApi providers that the presenters use.
    this.appInjector = AppMembersInjector.create(userRepositoryProvider, chatAppApiProvider);
    this.profilePresenterProvider =
        a.a.a_2.a(
            ContactPresenterFactory.create(
                builder.interactorModule, userRepositoryProvider, chatAppApiProvider));
    this.signUpActivityInjector = SignUpActivityInjector.create(profilePresenterProvider);
    this.signUpPresenterProvider =
        a.a.a_2.a(
            RoomPresenterFactory.create(
                builder.interactorModule, userRepositoryProvider, chatAppApiProvider));
    this.splashActivityInjector = SplashActivityInjector.create(signUpPresenterProvider);
    this.loginPresenterProvider =
            a.a.a_2.a(
                    ChatListPresenterFactory2.create(
                            builder.interactorModule, userRepositoryProvider, chatAppApiProvider));
    this.editProfileFragmentInjector = EditProfileFragment_MembersInjector.create(loginPresenterProvider);
    // Must precede the presenter and injector factories below that take gsonProvider.
    this.gsonProvider = a.a.a_2.a(GsonFactory.create(builder.gsonModule));
    // Built from utilModule and the context, like userRepositoryProvider, but through a different
    // factory.
    this.chatStoreProvider = a.a.a_2.a(InteractorFactory.create(builder.utilModule, contextProvider));
    // The only presenter needing all four: profile store, API, Gson and contact interactor.
    this.chatMessagesPresenterProvider =
        a.a.a_2.a(
            ChatMessagesPresenterFactory.create(
                builder.interactorModule,
                userRepositoryProvider,
                chatAppApiProvider,
                gsonProvider,
                chatStoreProvider));
    // This activity receives both the presenter and Gson.
    this.chatMembersActivityInjector =
        ChatMembersActivityInjector.create(chatMessagesPresenterProvider, gsonProvider);
    this.contactsPresenterProvider =
        a.a.a_2.a(
            ChatPresenterFactory.create(
                builder.interactorModule, chatStoreProvider, chatAppApiProvider));
    this.contactsAdapterInjector = ContactsAdapterMembersInjector.create(contactsPresenterProvider);
    this.groupPresenterProvider =
        a.a.a_2.a(
            GsonPresenterFactory.create(
                builder.interactorModule, chatAppApiProvider, gsonProvider, chatStoreProvider));
    this.editChatActivityInjector = EditChatActivityInjector.create(groupPresenterProvider);
    this.chatListPresenterProvider =
        a.a.a_2.a(
            ChatListPresenterFactory.create(
                builder.interactorModule, chatAppApiProvider, chatStoreProvider));
    this.chatListFragmentInjector =
        ChatListFragment_MembersInjector.create(chatListPresenterProvider, gsonProvider);
    this.membersPresenterProvider =
        a.a.a_2.a(
            MembersPresenterFactory.create(
                builder.interactorModule,
                userRepositoryProvider,
                chatAppApiProvider,
                chatStoreProvider));
    // Argument order here is Gson first, then presenter.
    this.chatActivityInjector = ChatActivityInjector.create(gsonProvider, membersPresenterProvider);
    this.attachmentsPresenterProvider = a.a.a_2.a(ApiProviderFactory.create(builder.interactorModule, chatAppApiProvider));
    this.mainActivityInjector = MainActivityInjector.create(attachmentsPresenterProvider);
    this.editChatPresenterProvider = a.a.a_2.a(
        EditChatPresenterFactory.create(builder.interactorModule, chatAppApiProvider));
    this.chatMessagesAdapterInjector = ChatMessagesAdapterMembersInjector.create(editChatPresenterProvider);
    this.fcmServiceInjector = ChatFirebaseMessagingServiceMembersInjector.create(chatAppApiProvider);
    // Takes no other provider, so its position only matters for attachmentsActivityInjector.
    this.fileStorageProvider = a.a.a_2.a(FileStorageFactory.create(builder.interactorModule));
    this.attachmentsActivityInjector = AttachmentsActivityInjector.create(fileStorageProvider);
  }

  /**
   * Each inject method forwards to the member injector built in initialize.
   */
  @Override
  public void inject(App app) {
    appInjector.a(app);
  }

  @Override
  public void inject(SignUpActivity signUpActivity) {
    signUpActivityInjector.a(signUpActivity);
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    splashActivityInjector.a(splashActivity);
  }

  @Override
  public void inject(EditProfileFragment editProfileFragment) {
    editProfileFragmentInjector.a(editProfileFragment);
  }

  @Override
  public void inject(ChatMembersActivity chatMembersActivity) {
    chatMembersActivityInjector.a(chatMembersActivity);
  }

  @Override
  public void inject(ContactsRecyclerViewAdapter adapter) {
    contactsAdapterInjector.a(adapter);
  }

  @Override
  public void inject(EditChatActivity editChatActivity) {
    editChatActivityInjector.a(editChatActivity);
  }

  @Override
  public void inject(ChatListFragment chatListFragment) {
    chatListFragmentInjector.a(chatListFragment);
  }

  @Override
  public void inject(ChatActivity chatActivity) {
    chatActivityInjector.a(chatActivity);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityInjector.a(mainActivity);
  }

  @Override
  public void inject(ChatMessagesRecyclerViewAdapter adapter) {
    chatMessagesAdapterInjector.a(adapter);
  }

  @Override
  public void inject(ChatFirebaseMessagingService chatFirebaseMessagingService) {
    fcmServiceInjector.a(chatFirebaseMessagingService);
  }

  @Override
  public void inject(AttachmentsActivity attachmentsActivity) {
    attachmentsActivityInjector.a(attachmentsActivity);
  }

  /**
   * Only applicationModule must be set. The other modules fall back to default instances in
   * build().
   */
  public static final class Builder {
    private ApplicationModule applicationModule;

    private ApiModule apiModule;

    private InteractorModule interactorModule;

    private GsonModule gsonModule;

    private InteractorModule2 utilModule;

    private Builder() {}

    /**
     * Throws IllegalStateException when applicationModule is missing, because the context provider
     * depends on it.
     */
    public AppComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (utilModule == null) {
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
     * The argument is passed through a.a.c.a before it is stored.
     */
    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = a.a.c.a(applicationModule);
      return this;
    }
  }
}
