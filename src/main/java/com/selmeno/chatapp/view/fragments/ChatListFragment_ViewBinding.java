/*
 * ButterKnife binding for ChatListFragment. The constructor fills the add button, list, refresh
 * layout and empty label from the root view, and routes debounced clicks on the add button to
 * addChat. unbind clears those fields and the listener once, and throws on a second call.
 */
package com.selmeno.chatapp.view.fragments;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.selmeno.chatapp.R;

public class ChatListFragment_ViewBinding implements Unbinder {
  private ChatListFragment target;

  private View addChatView;

  public ChatListFragment_ViewBinding(final ChatListFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnAddChat, "field 'btnAdd' and method 'addChat'");
    // castView throws if the view with this id is not a FloatingActionButton, so a layout change
    // of widget type fails at bind time.
    target.btnAdd = Utils.castView(view, R.id.btnAddChat, "field 'btnAdd'", FloatingActionButton.class);
    addChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addChat();
      }
    });
    // Typed lookups both require the id and check the class in one step.
    target.rvChats = Utils.findRequiredViewAsType(source, R.id.rvChats, "field 'rvChats'", ShimmerRecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.nothingHere = Utils.findRequiredViewAsType(source, R.id.nothingHere, "field 'nothingHere'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first so that any later unbind call throws.
    this.target = null;

    target.btnAdd = null;
    target.rvChats = null;
    target.swipeRefreshLayout = null;
    target.nothingHere = null;

    // Detaching the listener removes the view's reference back to the fragment.
    addChatView.setOnClickListener(null);
    addChatView = null;
  }
}
