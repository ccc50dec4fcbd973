/*
 * Looks up the thumbnail and open-button views under a file row's root and assigns them to the
 * holder, throwing if either is absent or of the wrong type. unbind nulls both fields and the
 * stored holder; calling it again throws IllegalStateException.
 */
package com.selmeno.chatapp.view.adapters;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selmeno.chatapp.R;

public class FilesRecyclerViewAdapter$FileHolder_ViewBinding implements Unbinder {
  private FilesRecyclerViewAdapter.FileHolder target;

  public FilesRecyclerViewAdapter$FileHolder_ViewBinding(FilesRecyclerViewAdapter.FileHolder target,
      View source) {
    this.target = target;

    target.ivThumb = Utils.findRequiredViewAsType(source, R.id.ivThumb, "field 'ivThumb'", ImageView.class);
    target.btnOpen = Utils.findRequiredViewAsType(source, R.id.btnOpen, "field 'btnOpen'", TextView.class);
  }

  @CallSuper
  public void unbind() {
    FilesRecyclerViewAdapter.FileHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivThumb = null;
    target.btnOpen = null;
  }
}
