/*
 * Reads incoming SMS messages delivered by broadcast and takes the first run of digits from any
 * message that mentions verification or code. It passes that code to one static listener. The
 * listener is set and cleared from outside, and while none is set, codes are dropped. Every
 * message in a broadcast triggers a callback, with null when no code was found.
 */
package com.selmeno.chatapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {
    /**
     * Static, so one listener is shared by every receiver instance and kept between broadcasts.
     */
    private static SmsCodeListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();           //---get the SMS message passed in---

        Object[] pdus = (Object[]) bundle.get("pdus");
        String format = bundle.getString("format","");
        Log.d("SmsReceiver","format:"+format);
        // A broadcast without pdus has nothing to parse, so the method ends early.
        if(pdus==null){
            Log.d("SmsReceiver","pdus:null");
            return;
        }
        for(Object pdu:pdus){
            SmsMessage smsMessage;
            // From API 23 the format string picks the PDU encoding; older devices only have the
            // one-argument form.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                smsMessage = SmsMessage.createFromPdu((byte[]) pdu,format);
            }else{
                smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
            }
            smsMessage.getDisplayOriginatingAddress();
            String message = smsMessage.getMessageBody();
            Log.d("SmsReceiver","message received");
            String code = null;
            // The keyword match is case-sensitive. Example: "Your code is 4821, valid 10 min"
            // gives 4821, because find stops at the first digit run.
            if(message.contains("verification") || message.contains("code")){
                Pattern p = Pattern.compile("\\d+");
                Matcher m = p.matcher(message);
                if (m.find()) {
                    code = m.group();
                }
            }
           if(listener!=null){
               listener.onCodeReceived(code);
           }
        }
    }

    public static void setListener(SmsCodeListener listener) {
        SmsReceiver.listener = listener;
    }

    public static void clearListener() {
        SmsReceiver.listener = null;
    }

    public interface SmsCodeListener {
        void onCodeReceived(String code);
    }
}
