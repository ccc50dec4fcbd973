/*
 * Holds a country code, a cellphone number and an email field; the two-argument constructor fills
 * email with a fixed value, while the no-argument one leaves all three null.
 */
package com.selmeno.chatapp.model.beans;

public class PhoneNumber {
    public String country_code;
    public String cellphone;

    public String email;

    public PhoneNumber() {
    }

    public PhoneNumber(String country_code, String cellphone) {
        this.country_code = country_code;
        this.cellphone = cellphone;
        email="a@g.com";
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getCountry_code() {
        return country_code;
    }

    @Override
    public String toString() {
        return null;
    }
}
