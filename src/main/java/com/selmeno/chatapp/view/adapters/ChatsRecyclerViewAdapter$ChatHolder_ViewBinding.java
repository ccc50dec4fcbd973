/*
 * Fills a chat row holder's four view fields from its inflated layout and clears them again. The
 * constructor looks up each id under source and stores the typed view, and findRequiredViewAsType
 * throws if an id is missing or has another type. unbind releases the target first, so a second
 * call finds it null and throws.
 */
package com.selmeno.chatapp.view.adapters;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selmeno.chatapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatsRecyclerViewAdapter$ChatHolder_ViewBinding implements Unbinder {
  private ChatsRecyclerViewAdapter.ChatHolder target;

  public ChatsRecyclerViewAdapter$ChatHolder_ViewBinding(ChatsRecyclerViewAdapter.ChatHolder target,
      View source) {
    this.target = target;

    target.ivPic = Utils.findRequiredViewAsType(source, R.id.ivPic, "field 'ivPic'", CircleImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'tvCount'", TextView.class);
    target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tvMsg, "field 'tvMsg'", TextView.class);
  }

  @CallSuper
  public void unbind() {
    ChatsRecyclerViewAdapter.ChatHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPic = null;
    target.tvTitle = null;
    target.tvCount = null;
    target.tvMsg = null;
  }
}
