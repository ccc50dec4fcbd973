/*
 * Robolectric tests for sign-up, starting from the launcher after the intro has been marked as
 * shown. The fake auth service logs each SMS it sends under the tag "SMS". smsCode reads the last
 * six characters of the latest one. Tests fill the number form, resend, change the number, verify
 * right and wrong codes, and feed an SMS back through receiveSms to check code detection. click
 * and send run the frames after each tap so that later assertions see the screen that results.
 */
package com.selmeno.chatapp.view.activities;

import static com.selmeno.chatapp.Host.read;
import static android.Manifest.permission.RECEIVE_SMS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.selmeno.chatapp.Host;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.data.AppPreferences;
import com.selmeno.chatapp.view.fragments.EditProfileFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** Sign-up from the launcher: asking for a code, verifying it, and reading it from an incoming SMS. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    /**
     * Set by openSignUp before each test and shared by its helpers.
     */
    private SignUpActivity screen;

    @Before
    public void openSignUp() {
        // Marking the intro as seen makes the launcher open sign-up directly.
        AppPreferences.getIntroShownPreference(Host.app()).set(true);
        screen = (SignUpActivity) Host.launch();
    }

    @After
    public void tearDown() {
        Host.endProcess();
    }

    @Test
    public void numberByButtonOrKeyboardGetsACodeAndTheCodeForm() {
        // The default country code "+1" is shown in front of the number, separated by a space.
        send("5559000101");
        assertEquals(View.VISIBLE, screen.secVerify.getVisibility());
        assertEquals("Enter the code sent to +1 5559000101", screen.tvVerifyNumber.getText().toString());

        // Resending logs a second SMS and keeps the code form showing.
        click(screen.btnAgain);
        assertEquals(2, ShadowLog.getLogsForTag("SMS").size());
        assertEquals(View.VISIBLE, screen.secVerify.getVisibility());

        click(screen.btnChange);
        assertEquals(View.VISIBLE, screen.secNumber.getVisibility());
        screen.etNumber.setText("5559000102");
        // The keyboard's done action submits just like the button, so the code form shows the new
        // number.
        screen.etNumber.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.run();
        assertEquals("Enter the code sent to +1 5559000102", screen.tvVerifyNumber.getText().toString());
    }

    @Test
    public void emptyFieldShowsItsErrorAndSendsNothing() {
        // An empty country code gets the error "Required".
        screen.etCountryCode.setText("");
        click(screen.btnSubmit);
        assertEquals("Required", screen.etCountryCode.getError().toString());

        screen.etCountryCode.setText("+1");
        // A number of only spaces counts as empty too. No SMS is sent, and the number form stays
        // visible.
        screen.etNumber.setText(" ");
        click(screen.btnSubmit);
        assertEquals("Required", screen.etNumber.getError().toString());
        assertTrue(ShadowLog.getLogsForTag("SMS").isEmpty());
        assertEquals(View.VISIBLE, screen.secNumber.getVisibility());
    }

    @Test
    public void failedRequestShowsItsMessageAndTheNumberForm() {
        // The auth service rejects "12", and its message is shown as a toast while the number form
        // stays.
        send("12");
        assertEquals("The format of the phone number provided is incorrect.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.secNumber.getVisibility());
    }

    @Test
    public void rightCodeSignsInRegistersTheInstallAndOpensTheProfileEditor() {
        send("5559000111");
        screen.etToken.setText(smsCode());
        // A right code signs the user in and opens the profile editor. It also stores
        // uidNumber/<uid> as the number and sets presence/<number> to true.
        Activity next = click(screen.btnVerify);

        assertEquals(FragmentActivity.class, next.getClass());
        assertTrue(((FragmentActivity) next).getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof EditProfileFragment);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("+15559000111", user.getPhoneNumber());
        assertEquals(user.getPhoneNumber(), read("uidNumber/" + user.getUid()));
        assertEquals(true, read("presence/" + user.getPhoneNumber()));
    }

    @Test
    public void wrongCodeShowsAnErrorAndKeepsTheCodeForm() {
        send("5559000121");
        // Chooses a code that is sure to differ from the real one: if the real one is "000000",
        // "111111" is used instead.
        screen.etToken.setText(smsCode().equals("000000") ? "111111" : "000000");

        assertEquals(SignUpActivity.class, click(screen.btnVerify).getClass());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("invalid"));
        assertEquals(View.VISIBLE, screen.secVerify.getVisibility());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void smsWithTheCodeFillsTheCodeFieldOnlyWhileDetectIsOn() {
        send("5559000131");
        // Sending a number asks for RECEIVE_SMS. Granting it lets the screen watch incoming
        // messages.
        assertEquals(RECEIVE_SMS, Host.asked().getStringArrayExtra(
                "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        Host.answerPermissions(true);
        // The first logged SMS is broadcast back unchanged as an incoming message.
        String sms = ShadowLog.getLogsForTag("SMS").get(0).msg;

        receiveSms(sms);
        assertEquals(smsCode(), screen.etToken.getText().toString());

        screen.etToken.setText("");
        // With the detect switch turned off, the same SMS leaves the code field empty.
        click(screen.swDetect);
        receiveSms(sms);
        assertEquals("", screen.etToken.getText().toString());
    }

    private void send(String number) {
        screen.etNumber.setText(number);
        click(screen.btnSubmit);
    }

    /** A tap, then the frames after it (the buttons ignore a second tap in the same frame). */
    private static Activity click(View view) {
        view.performClick();
        return Host.run();
    }

    /** The code in the last SMS the auth service sent. */
    private static String smsCode() {
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        // For example, a message ending in "123456" gives "123456".
        String text = sms.get(sms.size() - 1).msg;
        return text.substring(text.length() - 6);
    }

    /** The device's broadcast of one incoming SMS: a 3GPP SMS-DELIVER PDU with a UCS-2 body. */
    private static void receiveSms(String text) {
        // The body is UTF-16BE, two bytes per character, and the last header byte is its length in
        // bytes: a 20-character text gives 40.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // no SMSC; SMS-DELIVER; sender "5555"; PID 0; DCS UCS-2; sent 2024-01-01 00:00:00 UTC; length
        byte[] head = {0x00, 0x04, 0x04, (byte) 0x81, 0x55, 0x55, 0x00, 0x08,
                0x42, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00, (byte) body.length};
        // The PDU is the header followed by the body. It is broadcast as a one-element "pdus"
        // array with format "3gpp". Settling lets the receiver update the field before the caller
        // checks it.
        byte[] pdu = new byte[head.length + body.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(body, 0, pdu, head.length, body.length);
        Host.app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new byte[][]{pdu}).putExtra("format", "3gpp"));
        Host.settle();
    }
}
