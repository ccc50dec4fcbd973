// Stand-in for com.google.firebase.auth.PhoneAuthProvider (Firebase Auth phone sign-in). The SMS
// service is played by the log: verifyPhoneNumber logs the SMS text under the tag "SMS".
package com.google.firebase.auth;

import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    // verification id -> {phone number, code sent}
    private static final Map<String, String[]> sent = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, executor, callbacks, null);
    }

    /**
     * This stub ignores the timeout and the resend token and never calls onVerificationCompleted.
     * Firebase can call onVerificationCompleted itself through instant verification or SMS
     * auto-retrieval.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        if (!phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            executor.execute(() -> callbacks.onVerificationFailed(new FirebaseException(
                    "The format of the phone number provided is incorrect.")));
            return;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        String verificationId = UUID.randomUUID().toString();
        synchronized (sent) {
            sent.put(verificationId, new String[]{phoneNumber, code});
        }
        Log.i("SMS", "Your verification code is " + code);
        executor.execute(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    /** Returns the phone number the credential's code was sent to, or null if the code is wrong. */
    static String verify(PhoneAuthCredential credential) {
        synchronized (sent) {
            String[] entry = sent.get(credential.verificationId);
            return entry != null && entry[1].equals(credential.smsCode) ? entry[0] : null;
        }
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
