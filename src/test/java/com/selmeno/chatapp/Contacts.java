/*
 * Stands in for the device's contacts provider, registered under ContactsContract.AUTHORITY by
 * install. query tells four requests apart by uri path: the contact list, a phone filter by name,
 * a phone lookup by number, and data rows chosen by a contact-id selection. Each matching row of
 * the static book is laid out to fit whatever projection the caller asks for. Writes change
 * nothing.
 */
package com.selmeno.chatapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** The device's contacts provider, answering the app's four queries from an address book. */
public class Contacts extends ContentProvider {

    /** The address book's rows: contact id, name, number as typed. */
    private static Object[][] book;

    /** Installs the provider with the rows as the device's address book. */
    public static void install(Object[]... rows) {
        // Static so that the instance Robolectric creates reads these rows; install must run
        // before any query.
        book = rows;
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String path = uri.getPath();
        String last = uri.getLastPathSegment();
        // Holds the previous row's id: under /contacts, rows with the same id yield one contact
        // only when they are adjacent, e.g. ids 1, 1, 2 list contacts 1 and 2.
        Object seen = null;
        for (Object[] row : book) {
            boolean match;
            if (path.startsWith("/contacts")) {
                match = !row[0].equals(seen);
            } else if (path.startsWith("/data/phones/filter/")) {
                match = ((String) row[1]).toLowerCase().contains(last.toLowerCase());
            } else if (path.startsWith("/phone_lookup/")) {
                // Compares the last ten digits, so "+1 (555) 940-0031" matches a lookup for
                // "5559400031".
                match = national(row[2]).equals(national(last));
            } else {
                match = selection.equals("contact_id = " + row[0]);
            }
            seen = row[0];
            if (match) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // Any column ending in _id except photo_id gets the contact id, display_name
                    // the name, data1 the number, data2 the mobile type, and every other column
                    // 0L.
                    values[i] = column.endsWith("_id") && !column.equals("photo_id") ? row[0]
                            : column.equals("display_name") ? row[1]
                            : column.equals("data1") ? row[2]
                            : column.equals("data2") ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                            : 0L;
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    private static String national(Object number) {
        String digits = String.valueOf(number).replaceAll("\\D", "");
        // E.g. "+1 555-940-0031" gives digits "15559400031" and then "5559400031"; numbers of ten
        // digits or fewer are returned whole.
        return digits.substring(Math.max(0, digits.length() - 10));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The book is read-only: inserts return null, and deletes and updates report zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
