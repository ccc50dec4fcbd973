/*
 * Drives a two-step phone sign-up screen: the user enters a country code and number, the presenter
 * is asked to send a code, and the user then enters that code to verify. Button clicks and the
 * keyboard Done action are validated with ArrayUtils and forwarded to the presenter. The presenter
 * answers through the PhoneVerificationView callbacks, which swap visibility between the number
 * section and the verify section. The presenter is attached in onCreate and detached in onDestroy.
 * A successful verification opens FragmentActivity and finishes this screen.
 */
package com.selmeno.chatapp.view.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.selmeno.chatapp.App;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.data.AppPreferences;
import com.selmeno.chatapp.presenter.PhoneVerificationPresenter;
import com.selmeno.chatapp.view.PhoneVerificationView;
import com.selmeno.chatapp.view.miscs.ArrayUtils;

public class SignUpActivity extends AppCompatActivity implements PhoneVerificationView {

    @BindView(R.id.etCountryCode)
    EditText etCountryCode;
    @BindView(R.id.etNumber)
    EditText etNumber;
    @BindView(R.id.etToken)
    EditText etToken;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;
    @BindView(R.id.btnVerify)
    Button btnVerify;
    /**
     * This field is not bound by ButterKnife; the component inject call in onCreate fills it, so
     * it is null before that call.
     */
    PhoneVerificationPresenter presenter;
    @BindView(R.id.secVerify)
    View secVerify;
    @BindView(R.id.secNumber)
    View secNumber;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.btnAgain)
    Button btnAgain;
    @BindView(R.id.btnChange)
    Button btnChange;
    @BindView(R.id.tvVerifyNumber)
    TextView tvVerifyNumber;
    @BindView(R.id.swDetect)
    SwitchCompat swDetect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        ((App) getApplication()).getComponent().inject(this);
        // Binding must follow setContentView, because views are looked up in the inflated layout.
        // It must also come before the drawable calls below, which would otherwise hit null
        // fields. The presenter was injected on the line above, which is why setView can run last.
        ButterKnife.bind(this);
        // Each input gets a vector icon in the left (start) drawable slot, with top, right and
        // bottom left empty.
        etCountryCode.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getResources(), R.drawable.ic_hashtag_tinted, null), null, null, null);
        etNumber.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getResources(), R.drawable.ic_hashtag_tinted, null), null, null, null);
        etToken.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getResources(), R.drawable.ic_secret_tinted_24dp, null), null, null, null);
        presenter.setView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with setView in onCreate, so the view link lasts exactly as long as this
        // activity.
        presenter.clearView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, not only on creation, so the presenter gets a chance to
        // restore the code-entry state when the user comes back to the screen.
        presenter.showCodeEntryIfSent();
    }

    @OnClick(R.id.btnSubmit)
    public void onSubmitClicked() {
        // Both fields must pass ArrayUtils.validate, and && short-circuits, so an invalid country
        // code stops the check before the number is validated. The raw texts are passed as two
        // separate strings, e.g. "1" and "5550100".
        if (ArrayUtils.validate(etCountryCode) && ArrayUtils.validate(etNumber)) {
            presenter.sendCodeTo(etCountryCode.getText().toString(), etNumber.getText().toString());
        }
    }

    @OnEditorAction({R.id.etCountryCode, R.id.etNumber})
    public boolean onPhoneNumberEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the Done action submits; other IME actions are ignored. Returning false leaves the
        // event unconsumed, so the framework's default handling for that action still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onSubmitClicked();
        }
        return false;
    }

    @OnClick(R.id.btnVerify)
    public void onVerifyClicked() {
        // This follows the same pattern as onSubmitClicked: the token field is validated first,
        // and nothing is sent if validation fails.
        if (ArrayUtils.validate(etToken)) {
            presenter.verifyCode(etToken.getText().toString());
        }
    }

    @OnEditorAction(R.id.etToken)
    public boolean onAuthyTokenEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Pressing Done on the token field behaves exactly like pressing the verify button.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onVerifyClicked();
        }
        return false;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // The code branches on the new mode before passing the change on to the superclass.
        if (isInMultiWindowMode) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void showPhoneNumber(String code, String number) {
        etCountryCode.setText(code);
        etNumber.setText(number);
        // Each prefilled field gets its cursor moved to the end, so typing appends. For example,
        // the text "1" gives selection index 1.
        etCountryCode.setSelection(etCountryCode.getText().length());
        etNumber.setSelection(etNumber.getText().length());

    }

    @Override
    public void showProgress() {
        // Both sections are hidden, so neither form can be used until showCodeEntry or
        // showVerificationFailed makes one of them visible again.
        secNumber.setVisibility(View.GONE);
        secVerify.setVisibility(View.GONE);
    }

    @Override
    public void showCodeEntry() {
        // The submit button is relabelled so that, when the number section is shown again, it
        // reads as a resend.
        btnSubmit.setText(getString(R.string.submit_again));
        secNumber.setVisibility(View.GONE);
        secVerify.setVisibility(View.VISIBLE);
        // The heading comes from the country code and number stored in AppPreferences, not from
        // the edit fields. They fill the verify_head format string in that order.
        tvVerifyNumber.setText(String.format(getString(R.string.verify_head), AppPreferences.getCountryCodePreference(this).get(), AppPreferences.getNumberPreference(this).get()));
        // The switch starts on, so the SMS permission is asked for as the code entry opens.
        onDetectChecked(swDetect.isChecked());
    }

    @Override
    public void showVerificationFailed() {
        // This returns the screen to the number step; changeNumber reuses it so the user can edit
        // the number.
        secNumber.setVisibility(View.VISIBLE);
        secVerify.setVisibility(View.GONE);
    }

    @Override
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showVerified() {
        // finish() removes the sign-up screen, so Back does not lead to it after verification.
        FragmentActivity.start(this, 1);
        finish();
    }

    @OnClick(R.id.btnAgain)
    public void sendAgain() {
        // Resending is left entirely to the presenter; this method does not change any screen
        // state.
        presenter.resendCode();
    }

    @OnClick(R.id.btnChange)
    public void changeNumber() {
        showVerificationFailed();
    }

    @Override
    public void fillCode(String code) {
        // The token is filled only when the detect switch is on and a non-null code was supplied.
        // Filling it does not trigger verification, so the user still confirms with the verify
        // button or Done.
        if (swDetect.isChecked()) {
            if (code != null) {
                etToken.setText(code);
                Toast toast = Toast.makeText(this, getString(R.string.sms_detected), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        }
    }

    @OnCheckedChanged(R.id.swDetect)
    public void onDetectChecked(boolean checked) {
        if (checked && ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, 18);
        }
    }
}
