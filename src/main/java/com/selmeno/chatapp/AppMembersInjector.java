/*
 * Dagger member injector for App: it holds one provider per field and fills the profileRepository
 * and chatApi fields from them when App.onCreate calls inject on its component.
 */
package com.selmeno.chatapp;

import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ProfileStore;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AppMembersInjector implements MembersInjector<App> {
    private final Provider<ProfileStore> profileRepositoryProvider;
    private final Provider<ChatAppApi> chatApiProvider;

    public AppMembersInjector(Provider<ProfileStore> profileRepositoryProvider, Provider<ChatAppApi> chatApiProvider) {
        // These checks run only when Java assertions are enabled; otherwise a null provider is
        // accepted here and fails later in injectMembers.
        assert profileRepositoryProvider != null;
        this.profileRepositoryProvider = profileRepositoryProvider;
        assert chatApiProvider != null;
        this.chatApiProvider = chatApiProvider;
    }

    public static MembersInjector<App> create(Provider<ProfileStore> profileRepositoryProvider, Provider<ChatAppApi> chatApiProvider) {
        return new AppMembersInjector(profileRepositoryProvider, chatApiProvider);
    }

    @Override
    public void injectMembers(App instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Each injection calls get() again, so whether instances are shared depends on how the
            // provider is scoped.
            instance.profileRepository = profileRepositoryProvider.get();
            instance.chatApi = chatApiProvider.get();
        }
    }
}
