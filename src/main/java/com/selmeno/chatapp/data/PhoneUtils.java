package com.selmeno.chatapp.data;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.selmeno.chatapp.model.beans.PhoneNumber;

/**
 * Wrappers over libphonenumber for region lookup and E.164 formatting.
 */
public class PhoneUtils {

    public static String toE164(String number, String regionCode) throws NumberParseException {
        //Ensure region code is uppercase
        if (regionCode != null) {
            // libphonenumber expects uppercase region codes such as "US".
            regionCode = regionCode.toUpperCase();
        }

        //Get instance of libphonenumber

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        //Parse the number and return the e164 format of it.
        return phoneUtil.format(phoneUtil.parse(number, regionCode),
                PhoneNumberUtil.PhoneNumberFormat.E164);

    }

    /**
     * Detect the region that user resides in using the simcard
     *
     * @param context       Context object
     * @param defaultRegion Default region when simcard absent
     * @return Identified region for number
     */
    public static String detectRegion(Context context, String defaultRegion) {

        // Get TelephonyManager from system services
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Without telephony service the default is returned, uppercased.
        if (tm == null) {
            //Make sure we always return uppercase, or we may get unexpected results when chatting
            return defaultRegion != null ? defaultRegion.toUpperCase() : null;
        }

        //Will hopefully return the SIM country ISO
        String result = tm.getSimCountryIso();

        // An empty SIM country, as with no SIM, falls back to the default.
        if (result == null || result.isEmpty()) {
            result = defaultRegion; //set default
        }

        //Make sure we always return uppercase, or we may get unexpected results when chatting
        return result != null ? result.toUpperCase() : null;
    }

    /**
     * Retrieve the dialing code for a given region.
     * For example, giving US will return +1.
     *
     * @param region the region to get the dialling code for
     * @return the dialling code for that region
     */
    public static String getDialingCode(String region) {
        //Get the dialling code for this region, this code can easily be appended to a phone number
        return "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
    }

    public static String getRegionOfNumber(String number) {

        //Get instance of phoneUtils, and our dialling code;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        int i;

        //Try to get the dialling code of the number
        try {
            // With a null region the number must start with "+" to parse; otherwise the catch uses
            // code 1.
            i = phoneUtil.parse(number, null).getCountryCode();
        } catch (NumberParseException e) {
            e.printStackTrace();

            //Return the US dialling code as default
            i = 1;

        }

        //Return the region code for this dialling code
        return PhoneNumberUtil.getInstance()
                .getRegionCodeForCountryCode(i);
    }

    /**
     * Get the formatted e164 version of a phone number
     *
     * @param phoneNumber the phone number
     * @return The e164 formatted number
     */
    public static String toE164(PhoneNumber phoneNumber) {
        //Concatenate the country code with the cell phone, if it's properly formatted this should work.
        String formatted = phoneNumber.getCountry_code() + phoneNumber.getCellphone();

        //For some reason the + may not be present here, if not add it.
        if (!formatted.startsWith("+")) {
            // For example, code "44" with cellphone "7700900000" becomes "+447700900000" before
            // parsing.
            formatted = "+" + formatted;
        }

        try {
            //Convert to e164 format
            formatted = toE164(formatted, null);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        // On a parse failure the concatenated string is returned unformatted.
        return formatted;
    }
}
