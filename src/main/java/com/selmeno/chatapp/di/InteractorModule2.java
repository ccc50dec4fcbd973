/*
 * Dagger module that supplies two Context-backed data sources: a preferences-backed ProfileStore
 * and a ContactsDataSource bound as ContactInteractor.
 */
package com.selmeno.chatapp.di;

import android.content.Context;

import com.selmeno.chatapp.model.interactors.ContactInteractor;
import com.selmeno.chatapp.model.interactors.ProfileStore;

import dagger.Module;
import dagger.Provides;

@Module
public class InteractorModule2 {

	/**
	 * Unscoped, so each injection creates a new PreferencesProfileStore.
	 */
	@Provides
	ProfileStore chatInteractor(Context context) {
		return new com.selmeno.chatapp.data.PreferencesProfileStore(context);
	}

	/**
	 * This binding is also unscoped, so each injection constructs a new ContactsDataSource.
	 */
	@Provides
	ContactInteractor interactor(Context context) {
		return new com.selmeno.chatapp.data.ContactsDataSource(context);
	}

}
