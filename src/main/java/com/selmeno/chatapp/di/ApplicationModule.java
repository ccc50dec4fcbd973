/*
 * Returns the Application it was constructed with as the Context; ApplicationContextFactory
 * rejects a null one later.
 */
package com.selmeno.chatapp.di;

import android.app.Application;
import android.content.Context;

/**
 * Application context returning module
 */
public class ApplicationModule {

  private Application application;

  public ApplicationModule(Application application) {
    this.application = application;
  }

  public Context provideContext() {
    return application;
  }
}
