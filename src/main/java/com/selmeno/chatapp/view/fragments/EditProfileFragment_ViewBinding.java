/*
 * Connects EditProfileFragment's bound fields to the views found under source. It attaches click
 * listeners for the picture and create views, and an editor-action listener for the name, each
 * forwarding to the matching fragment method. unbind clears those listeners and the fields once.
 */
package com.selmeno.chatapp.view.fragments;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmeno.chatapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class EditProfileFragment_ViewBinding implements Unbinder {
  private EditProfileFragment target;

  /**
   * The bound views are kept here so unbind can remove their listeners after the fragment's fields
   * are cleared.
   */
  private View picView;

  private View nameView;

  private View createView;

  public EditProfileFragment_ViewBinding(final EditProfileFragment target, View source) {
    this.target = target;

    // findRequiredView fails with this description when the layout lacks the id, and castView
    // fails when the view has a different type.
    View picSource = Utils.findRequiredView(source, R.id.ivPic, "field 'ivPic' and method 'onPhotoSelect'");
    target.ivPic = Utils.castView(picSource, R.id.ivPic, "field 'ivPic'", CircleImageView.class);
    picView = picSource;
    // ButterKnife's debouncing listener ignores further clicks until the main thread has run its
    // queue once, so a quick double tap calls onPhotoSelect only once.
    picView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPhotoSelect();
      }
    });
    View nameSource = Utils.findRequiredView(source, R.id.etName, "field 'etName' and method 'onProfileNameSubmitted'");
    target.etName = Utils.castView(nameSource, R.id.etName, "field 'etName'", EditText.class);
    nameView = nameSource;
    ((TextView) nameView).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The fragment's return value tells the text view whether the editor action was consumed.
        return target.onProfileNameSubmitted(p0, p1, p2);
      }
    });
    View createSource = Utils.findRequiredView(source, R.id.btnCreate, "field 'btnCreate' and method 'onCreateClicked'");
    target.btnCreate = Utils.castView(createSource, R.id.btnCreate, "field 'btnCreate'", Button.class);
    createView = createSource;
    createView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCreateClicked();
      }
    });
    // These two need no cast, since the fields take a plain View.
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.secProfile = Utils.findRequiredView(source, R.id.secProfile, "field 'secProfile'");
  }

  @Override
  public void unbind() {
    EditProfileFragment target = this.target;
    // A second unbind returns here, because target was cleared on the first call.
    if (target == null) {
      return;
    }
    this.target = null;

    target.ivPic = null;
    target.etName = null;
    target.btnCreate = null;
    target.progressBar = null;
    target.secProfile = null;

    // Clearing the listeners drops the anonymous classes that still reference the fragment through
    // target.
    picView.setOnClickListener(null);
    picView = null;
    ((TextView) nameView).setOnEditorActionListener(null);
    nameView = null;
    createView.setOnClickListener(null);
    createView = null;
  }
}
