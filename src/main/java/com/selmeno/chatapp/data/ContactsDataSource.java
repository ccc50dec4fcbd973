package com.selmeno.chatapp.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.i18n.phonenumbers.NumberParseException;
import com.selmeno.chatapp.model.beans.Contact;
import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ContactInteractor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;

import java.util.ArrayList;

/**
 * Reads the device contacts book through the content resolver and wraps each query as an
 * Observable, of which the first item is returned as a Single.
 */
public class ContactsDataSource implements ContactInteractor {

    private static final String[] PROJECTION = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_ID
    };


    private final Context context;

    public ContactsDataSource(Context context) {

        this.context = context;
    }

    @Override
    public Single<ArrayList<Contact>> getContacts(String query) {
        // Nothing is queried until subscription; each subscriber runs the query again.
        return Observable.<ArrayList<Contact>>create((emitter) -> queryContacts(query, emitter)).firstOrError();
    }

    /**
     * Emits exactly one list and never calls onComplete, so downstream operators that wait for
     * completion will not finish.
     */
    private void queryContacts(String query, ObservableEmitter<ArrayList<Contact>> emitter) throws Exception {
        Cursor cursor;

        //If we're filtering return all contacts matching our filter
        if (query != null && !query.isEmpty()) {

            // Get a cursor containing all data matching the filter
            cursor = context.getContentResolver()
                    .query(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                            Uri.encode(query)),
                            new String[]{
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID
                            },

                            //Filter the query here, we can only get contacts with a phone number
                            ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = 1",
                            null,

                            //Sort by display name
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

            ArrayList<Contact> retCursor = new ArrayList<>();

            if (cursor != null) {
                // Read each row into a contact, then close the cursor
                while (cursor.moveToNext()) {
                    // Column indexes 0, 1 and 2 follow the projection order of id, name and photo
                    // id; reordering either breaks this.
                    retCursor.add(new Contact(cursor.getLong(0),
                            cursor.getString(1),
                            cursor.getLong(2)));
                }
                // Closed only after the loop; an exception while reading leaves the cursor open.
                cursor.close();
            }

            // A null cursor still emits an empty list rather than an error.
            emitter.onNext(retCursor);

        } else {

            //we're not filtering, return all contacts
            cursor = context.getContentResolver()
                    .query(ContactsContract.Contacts.CONTENT_URI,
                            PROJECTION,
                            //Filter the query here, we can only get contacts with a phone number
                            ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1",
                            null,

                            //Sort by display name
                            ContactsContract.Contacts.DISPLAY_NAME + " ASC");

            ArrayList<Contact> retCursor = new ArrayList<>();

            if (cursor != null) {
                // Read each row into a contact, then close the cursor
                while (cursor.moveToNext()) {
                    // Indexes match PROJECTION: id, name, photo id.
                    retCursor.add(new Contact(cursor.getLong(0),
                            cursor.getString(1),
                            cursor.getLong(2)));
                }
                cursor.close();
            }
            emitter.onNext(retCursor);
        }
    }

    @Override
    public Single<Long> getContactId(String phone) {


        //Return id of contact matching this phone number
        return Observable.<Long>create((emitter) -> queryContactId(phone, emitter)).firstOrError();

    }

    /**
     * Emits the first matching contact id, or -1 when nothing matches or the query fails to return
     * a cursor.
     */
    private void queryContactId(String phone, ObservableEmitter<Long> emitter) throws Exception {
        //Query the phone lookup table with the number as filter
        // We shall then be able to correctly match contacts regardless of the phone format
        Cursor phoneCursor = context.getContentResolver()
                .query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(phone)),
                        new String[]{ContactsContract.PhoneLookup.CONTACT_ID}, null, null, null);

        // Only the first record is used
        if (phoneCursor != null && phoneCursor.getCount() != 0) {
            // Several contacts may share a number; only the first row counts.
            phoneCursor.moveToFirst();

            Long contactId = phoneCursor.getLong(0);
            phoneCursor.close();

            //emit our contact id
            emitter.onNext(contactId);
        } else {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
            //return an invalid id
            emitter.onNext(-1L);
        }
    }

    @Override
    public Single<String> getContactName(String phone) {
        //Get contact name matching this phone number
        return Observable.<String>create((emitter) -> queryContactName(phone, emitter)).firstOrError();

    }

    /**
     * Emits the first matching display name, or an empty string when nothing matches.
     */
    private void queryContactName(String phone, ObservableEmitter<String> emitter) throws Exception {
        //Query the phone lookup table with the number as filter
        // We shall then be able to correctly match contacts regardless of the phone format
        Cursor phoneCursor = context.getContentResolver()
                .query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(phone)),
                        new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        // Only the first record is used
        if (phoneCursor != null && phoneCursor.getCount() != 0) {
            phoneCursor.moveToFirst();
            String contactName = phoneCursor.getString(0);
            phoneCursor.close();

            //emit our contact name
            emitter.onNext(contactName);
        } else {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
            //return an empty name
            emitter.onNext("");
        }
    }

    @Override
    public Single<ArrayList<String>> syncContacts(Long contactId, ChatAppApi api) {

        return Observable.<ArrayList<String>>create(emitter -> queryContactPhones(contactId, api, emitter)).firstOrError();

    }

    //Get all phone numbers of the given contact. A contact may have multiple numbers
    private void queryContactPhones(Long contactId, ChatAppApi api, ObservableEmitter<ArrayList<String>> emitter) throws Exception {
        // The id is concatenated into the selection; a null id yields "= null", which matches no
        // rows.
        Cursor pCur = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

        //Get the region of our user
        String region = PhoneUtils.detectRegion(context,
                PhoneUtils.getRegionOfNumber(api.getAuthToken()));

        ArrayList<String> phones = new ArrayList<>();
        // A null cursor here throws, unlike the other queries, which check for null.
        while (pCur.moveToNext()) {

            String phoneNumber = null;

            //Vital step here, we need to convert our phones to e164, otherwise matching between database
            //Numbers will fail.
            try {
                phoneNumber = PhoneUtils.toE164(pCur.getString(0), region);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
            // Numbers that fail to parse are dropped, so the result may be shorter than the
            // contact's number list.
            if (phoneNumber != null) {
                phones.add(phoneNumber);
            }
        }
        pCur.close();
        emitter.onNext(phones);
    }
}
