/*
 * Application entry point that builds the dependency graph, injects its own store and API fields,
 * registers RxActivityResult, then registers the user with the stored notification token on every
 * start.
 */
package com.selmeno.chatapp;

import android.app.Application;

import com.selmeno.chatapp.di.AppComponent;
import com.selmeno.chatapp.di.AppComponentImpl;
import com.selmeno.chatapp.di.ApplicationModule;
import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ProfileStore;

import rx_activity_result.RxActivityResult;

public class App extends Application {

    ProfileStore profileRepository;
    ChatAppApi chatApi;

    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        appComponent = createComponent(this);
        // Fields are null until this injection runs, so the registerUser call below must stay after
        // it.
        getComponent().inject(this);
        RxActivityResult.register(this);
        chatApi.registerUser(profileRepository.getNotificationToken());

    }

    /**
     * Builds the component from the application module; a subclass can override this to supply
     * another component, and getComponent returns null until onCreate has run.
     */
    protected AppComponent createComponent(App application) {
        return AppComponentImpl.builder()
                .applicationModule(new ApplicationModule(application))
                .build();
    }

    public AppComponent getComponent() {
        return appComponent;
    }
}
