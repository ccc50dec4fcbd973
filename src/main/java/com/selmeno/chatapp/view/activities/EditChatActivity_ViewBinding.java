/*
 * Connects EditChatActivity's bound fields to the views found under source. It attaches click
 * listeners for the picture, next and remove views, and an editor-action listener for the title,
 * each forwarding to the matching activity method. The views that received listeners are kept, so
 * unbind can clear those listeners and the activity's fields exactly once.
 */
package com.selmeno.chatapp.view.activities;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmeno.chatapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class EditChatActivity_ViewBinding implements Unbinder {
  private EditChatActivity target;

  private View picView;
  private View titleView;

  private View nextView;

  private View removeView;

  public EditChatActivity_ViewBinding(EditChatActivity target, View source) {
    this.target = target;

    // The description names both the field and its handler, so an error for a missing view says
    // what needed it.
    View picSource = Utils.findRequiredView(source, R.id.ivPic, "field 'ivPic' and method 'onPhotoSelect'");
    target.ivPic = Utils.castView(picSource, R.id.ivPic, "field 'ivPic'", CircleImageView.class);
    picView = picSource;
    // The debouncing listener filters rapid repeat taps before a second photo pick can start.
    picView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPhotoSelect();
      }
    });
    View titleSource = Utils.findRequiredView(source, R.id.etTitle, "field 'etTitle' and method 'onTitleSubmitted'");
    target.etTitle = Utils.castView(titleSource, R.id.etTitle, "field 'etTitle'", EditText.class);
    titleView = titleSource;
    ((TextView) titleView).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onTitleSubmitted(p0, p1, p2);
      }
    });
    View nextSource = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onNextClicked'");
    target.btnNext = Utils.castView(nextSource, R.id.btnNext, "field 'btnNext'", Button.class);
    nextView = nextSource;
    // Taps on next are debounced, but the done menu item and the editor action reach onNextClicked
    // without this filter.
    nextView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNextClicked();
      }
    });
    View removeSource = Utils.findRequiredView(source, R.id.btnRemovePic, "field 'btnRemovePic' and method 'onRemoveImage'");
    target.btnRemovePic = Utils.castView(removeSource, R.id.btnRemovePic, "field 'btnRemovePic'", ImageView.class);
    removeView = removeSource;
    removeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRemoveImage();
      }
    });
    // progressBar only needs the View type, so it is assigned without a cast.
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
  }

  @Override
  public void unbind() {
    EditChatActivity target = this.target;
    // A second unbind finds target already null and returns before touching any view.
    if (target == null) {
      return;
    }
    this.target = null;

    target.ivPic = null;
    target.etTitle = null;
    target.btnNext = null;
    target.btnRemovePic = null;
    target.progressBar = null;

    picView.setOnClickListener(null);
    picView = null;
    ((TextView) titleView).setOnEditorActionListener(null);
    titleView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    removeView.setOnClickListener(null);
    removeView = null;
  }

}
