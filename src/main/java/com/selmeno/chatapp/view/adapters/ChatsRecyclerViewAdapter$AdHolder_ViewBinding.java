/*
 * Connects an ad row holder to its layout: the constructor finds the view with id adView under the
 * given root and stores it in the holder's adView field, and unbind clears that field. Unbind
 * works once; a second call throws IllegalStateException.
 */
package com.selmeno.chatapp.view.adapters;

import android.support.annotation.CallSuper;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.selmeno.chatapp.R;

public class ChatsRecyclerViewAdapter$AdHolder_ViewBinding implements Unbinder {
  private ChatsRecyclerViewAdapter.AdHolder target;

  public ChatsRecyclerViewAdapter$AdHolder_ViewBinding(ChatsRecyclerViewAdapter.AdHolder target,
      View source) {
    this.target = target;

    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @CallSuper
  public void unbind() {
    ChatsRecyclerViewAdapter.AdHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adView = null;
  }
}
