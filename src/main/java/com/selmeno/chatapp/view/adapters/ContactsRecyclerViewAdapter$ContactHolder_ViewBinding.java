/*
 * Binds a contact row holder's name, number and photo views from whichever layout root is passed
 * in. Every layout given to the holder therefore needs all three ids, or findRequiredViewAsType
 * throws. unbind drops the holder reference and nulls the three fields, and may run only once per
 * binding.
 */
package com.selmeno.chatapp.view.adapters;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selmeno.chatapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContactsRecyclerViewAdapter$ContactHolder_ViewBinding implements Unbinder {
  private ContactsRecyclerViewAdapter.ContactHolder target;

  public ContactsRecyclerViewAdapter$ContactHolder_ViewBinding(
      ContactsRecyclerViewAdapter.ContactHolder target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tvNumber, "field 'tvNumber'", TextView.class);
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.ivPhoto, "field 'ivPhoto'", CircleImageView.class);
  }

  @CallSuper
  public void unbind() {
    ContactsRecyclerViewAdapter.ContactHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvNumber = null;
    target.ivPhoto = null;
  }
}
