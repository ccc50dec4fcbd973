/*
 * Binds SplashActivity's three fields by looking up required views in source. A missing id fails
 * with an error that names the field.
 */
package com.selmeno.chatapp.view.activities;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selmeno.chatapp.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.ivLogo = Utils.findRequiredView(source, R.id.ivLogo, "field 'ivLogo'");
    // The field tvTagLine is bound from the id tvTagline; the two spellings differ in letter case.
    target.tvTagLine = Utils.findRequiredView(source, R.id.tvTagline, "field 'tvTagLine'");
    target.layoutSplash = Utils.findRequiredViewAsType(source, R.id.layout_splash, "field 'layoutSplash'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLogo = null;
    target.tvTagLine = null;
    target.layoutSplash = null;
  }
}
