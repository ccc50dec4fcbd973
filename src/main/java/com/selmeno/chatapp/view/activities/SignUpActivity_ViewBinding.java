/*
 * Wires SignUpActivity's annotated fields and handlers to its layout. The constructor looks up
 * each view by id in source, casts it to the field's type and stores it in the target. For views
 * with handlers it then attaches a listener that forwards the event to the matching method on
 * target. Every lookup is required: a missing id fails construction with an error that includes
 * the quoted description. Both phone fields share one editor-action handler, and all button clicks
 * go through DebouncingOnClickListener.
 */
package com.selmeno.chatapp.view.activities;

import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmeno.chatapp.R;

public class SignUpActivity_ViewBinding implements Unbinder {
  /**
   * This is the activity whose fields are filled and whose handler methods receive every forwarded
   * event.
   */
  private SignUpActivity target;

  /**
   * These keep the views that were given listeners, separately from the typed target fields.
   */
  private View etCountryCodeView;
  private View etNumberView;
  private View etTokenView;
  private View btnSubmitView;
  private View btnVerifyView;
  private View btnAgainView;
  private View btnChangeView;
  private View swDetectView;

  public SignUpActivity_ViewBinding(SignUpActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the handler, so a missing view reports everything
    // that depends on it.
    view = Utils.findRequiredView(source, R.id.etCountryCode, "field 'etCountryCode' and method 'onPhoneNumberEditorAction'");
    target.etCountryCode = Utils.castView(view, R.id.etCountryCode, "field 'etCountryCode'", EditText.class);
    etCountryCodeView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The handler's boolean is returned unchanged, so SignUpActivity alone decides whether the
        // action is consumed.
        return target.onPhoneNumberEditorAction(textView, actionId, keyEvent);
      }
    });
    view = Utils.findRequiredView(source, R.id.etNumber, "field 'etNumber' and method 'onPhoneNumberEditorAction'");
    target.etNumber = Utils.castView(view, R.id.etNumber, "field 'etNumber'", EditText.class);
    etNumberView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        return target.onPhoneNumberEditorAction(textView, actionId, keyEvent);
      }
    });
    view = Utils.findRequiredView(source, R.id.etToken, "field 'etToken' and method 'onAuthyTokenEditorAction'");
    target.etToken = Utils.castView(view, R.id.etToken, "field 'etToken'", EditText.class);
    etTokenView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        return target.onAuthyTokenEditorAction(textView, actionId, keyEvent);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onSubmitClicked'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
    btnSubmitView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has moved past the
    // current one, so a quick double tap on submit calls onSubmitClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSubmitClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnVerify, "field 'btnVerify' and method 'onVerifyClicked'");
    target.btnVerify = Utils.castView(view, R.id.btnVerify, "field 'btnVerify'", Button.class);
    btnVerifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onVerifyClicked();
      }
    });
    // The section containers stay plain Views because only their visibility is changed.
    // progressBar and tvVerifyNumber get a typed lookup with no listener.
    target.secVerify = Utils.findRequiredView(source, R.id.secVerify, "field 'secVerify'");
    target.secNumber = Utils.findRequiredView(source, R.id.secNumber, "field 'secNumber'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btnAgain, "field 'btnAgain' and method 'sendAgain'");
    target.btnAgain = Utils.castView(view, R.id.btnAgain, "field 'btnAgain'", Button.class);
    btnAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.sendAgain();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnChange, "field 'btnChange' and method 'changeNumber'");
    target.btnChange = Utils.castView(view, R.id.btnChange, "field 'btnChange'", Button.class);
    btnChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.changeNumber();
      }
    });
    target.tvVerifyNumber = Utils.findRequiredViewAsType(source, R.id.tvVerifyNumber, "field 'tvVerifyNumber'", TextView.class);
    // Every change of the switch is forwarded, including changes made from code as well as taps by
    // the user.
    view = Utils.findRequiredView(source, R.id.swDetect, "field 'swDetect' and method 'onDetectChecked'");
    target.swDetect = Utils.castView(view, R.id.swDetect, "field 'swDetect'", SwitchCompat.class);
    swDetectView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onDetectChecked(checked);
      }
    });
  }

  @Override
  public void unbind() {
    SignUpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etCountryCode = null;
    target.etNumber = null;
    target.etToken = null;
    target.btnSubmit = null;
    target.btnVerify = null;
    target.secVerify = null;
    target.secNumber = null;
    target.progressBar = null;
    target.btnAgain = null;
    target.btnChange = null;
    target.tvVerifyNumber = null;
    target.swDetect = null;

    ((TextView) etCountryCodeView).setOnEditorActionListener(null);
    etCountryCodeView = null;
    ((TextView) etNumberView).setOnEditorActionListener(null);
    etNumberView = null;
    ((TextView) etTokenView).setOnEditorActionListener(null);
    etTokenView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
    btnVerifyView.setOnClickListener(null);
    btnVerifyView = null;
    btnAgainView.setOnClickListener(null);
    btnAgainView = null;
    btnChangeView.setOnClickListener(null);
    btnChangeView = null;
    ((CompoundButton) swDetectView).setOnCheckedChangeListener(null);
    swDetectView = null;
  }
}
