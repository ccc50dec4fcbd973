/*
 * ButterKnife binding for AddAttachmentsBottomSheet. The constructor finds the three buttons in
 * the inflated root, stores each in the fragment's field and in a field here, and wires a
 * debounced click listener to gallery, camera or record. unbind reverses this exactly once.
 */
package com.selmeno.chatapp.view.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmeno.chatapp.R;

public class AddAttachmentsBottomSheet_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind sees this and throws.
   */
  private AddAttachmentsBottomSheet target;

  private View galleryView;

  private View cameraView;

  private View recordView;

  public AddAttachmentsBottomSheet_ViewBinding(final AddAttachmentsBottomSheet target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, with this text naming the
    // field and method involved.
    view = Utils.findRequiredView(source, R.id.btnGallery, "field 'btnGallery' and method 'gallery'");
    target.btnGallery = view;
    galleryView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so one tap starts only one picker or
    // camera flow.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gallery();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCamera, "field 'btnCamera' and method 'camera'");
    target.btnCamera = view;
    cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.camera();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRecord, "field 'btnRecord' and method 'record'");
    target.btnRecord = view;
    recordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.record();
      }
    });
  }

  @Override
  public void unbind() {
    AddAttachmentsBottomSheet target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a repeated unbind fails fast instead of touching views
    // again.
    this.target = null;

    target.btnGallery = null;
    target.btnCamera = null;
    target.btnRecord = null;

    // Removing the listeners drops the views' references to the fragment through the anonymous
    // classes.
    galleryView.setOnClickListener(null);
    galleryView = null;
    cameraView.setOnClickListener(null);
    cameraView = null;
    recordView.setOnClickListener(null);
    recordView = null;
  }
}
