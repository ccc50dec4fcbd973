/*
 * Connects ChatMembersActivity's bound fields and its onSearch and addContact handlers to the
 * views found under source. The constructor looks up each view by id, casts it to the field's type
 * and attaches listeners that forward to the activity. It keeps the views that received listeners,
 * so unbind can detach exactly what was attached. unbind clears the activity's fields, removes
 * those listeners and drops its own references.
 */
package com.selmeno.chatapp.view.activities;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmeno.chatapp.R;

public class ChatMembersActivity_ViewBinding implements Unbinder {
  private ChatMembersActivity target;

  private View searchView;
  private TextWatcher searchWatcher;

  private View addButtonView;

  public ChatMembersActivity_ViewBinding(ChatMembersActivity target, View source) {
    this.target = target;

    target.rvContacts = Utils.findRequiredViewAsType(source, R.id.rvContacts, "field 'rvContacts'", RecyclerView.class);
    // The description names both the field and the method, so an error for a missing view says
    // what needed it.
    View searchEditView = Utils.findRequiredView(source, R.id.etSearch, "field 'etSearch' and method 'onSearch'");
    target.etSearch = Utils.castView(searchEditView, R.id.etSearch, "field 'etSearch'", EditText.class);
    searchView = searchEditView;
    // Only onTextChanged forwards to the activity; the before and after callbacks do nothing.
    searchWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onSearch(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) searchView).addTextChangedListener(searchWatcher);
    // This local shadows the field of the same name; the next assignment but one stores it in the
    // field.
    View addButtonView = Utils.findRequiredView(source, R.id.btnAddContact, "field 'btnAdd' and method 'addContact'");
    target.btnAdd = Utils.castView(addButtonView, R.id.btnAddContact, "field 'btnAdd'", FloatingActionButton.class);
    this.addButtonView = addButtonView;
    // The debouncing listener filters rapid repeat clicks before addContact runs.
    addButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.addContact();
      }
    });
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.tvProgressMessage = Utils.findRequiredViewAsType(source, R.id.tvProgressMessage, "field 'tvProgressMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatMembersActivity target = this.target;
    if (target == null) {
      return;
    }
    // Clearing target first makes any later unbind call return at the null check above.
    this.target = null;

    target.rvContacts = null;
    target.etSearch = null;
    target.btnAdd = null;
    target.progressBar = null;
    target.tvProgressMessage = null;

    ((TextView) searchView).removeTextChangedListener(searchWatcher);
    searchWatcher = null;
    searchView = null;
    addButtonView.setOnClickListener(null);
    addButtonView = null;
  }

}
