/*
 * Holds one verificationId string, read and written through a plain getter and setter.
 */
package com.selmeno.chatapp.model.beans;

public class SMSResponse {
    private String verificationId;

    public String getVerificationId() {
        return verificationId;
    }

    public void setVerificationId(String verificationId) {
        this.verificationId = verificationId;
    }
}
