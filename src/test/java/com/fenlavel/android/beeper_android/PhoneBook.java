/*
 * Fake contacts provider that install registers under the ContactsContract authority. entries is
 * static, so the provider instance Robolectric creates reads what install put there. query answers
 * phone lookups, whose path starts with "/phone_lookup/", with the name of each entry whose digits
 * match the looked-up number. Any other uri gets one name-and-number row per entry, in insertion
 * order. Writes change nothing.
 */
package com.fenlavel.android.beeper_android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

/** The phone's contacts for a test: number to name, served as the contacts provider serves them. */
public class PhoneBook extends ContentProvider {
    static final Map<String, String> entries = new LinkedHashMap<>();

    /**
     * Arguments come in number and name pairs, and clearing first drops the phone book of any
     * earlier test. An odd count throws ArrayIndexOutOfBoundsException.
     */
    static void install(String... numbersAndNames) {
        entries.clear();
        for (int i = 0; i < numbersAndNames.length; i += 2) entries.put(numbersAndNames[i], numbersAndNames[i + 1]);
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
    }

    private static String digits(String number) {
        // Everything but digits is stripped, so "+94 123" and "94123" both become "94123".
        return number.replaceAll("\\D", "");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Columns come from the caller's projection and values are placed by position.
        // MatrixCursor rejects rows whose length differs, so lookups need one column and listings
        // need two, name first.
        MatrixCursor cursor = new MatrixCursor(projection);
        boolean lookup = uri.getPath().startsWith("/phone_lookup/");
        for (Map.Entry<String, String> e : entries.entrySet()) {
            if (!lookup) cursor.addRow(new Object[]{e.getValue(), e.getKey()});
            else if (digits(e.getKey()).equals(digits(uri.getLastPathSegment()))) cursor.addRow(new Object[]{e.getValue()});
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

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
