/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), into which the system contact
 * pickers' results point. It holds a test's own contacts (addContact): per contact a structured-name row and an
 * email row of the data table, queried by a row's uri (data/<id>) or on the table with equality selections
 * ("column = ? AND column = ?"). Registered by a test with Robolectric.setupContentProvider.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactsProviderStandIn extends ContentProvider {
    private static final String[] COLUMNS = {Data._ID, Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2,
            Data.DATA3};
    private static final List<Map<String, String>> ROWS = new ArrayList<>();

    /** A contact on the device; returns the uri of its email row, as the email picker hands it back. */
    public static Uri addContact(String givenName, String familyName, String email) {
        String contactId = String.valueOf(ROWS.size() + 1);
        row(contactId, StructuredName.CONTENT_ITEM_TYPE, null, givenName, familyName);
        return ContentUris.withAppendedId(Data.CONTENT_URI, row(contactId, Email.CONTENT_ITEM_TYPE, email, null, null));
    }

    private static long row(String contactId, String mimeType, String data1, String data2, String data3) {
        Map<String, String> row = new LinkedHashMap<>();
        String[] values = {String.valueOf(ROWS.size() + 1), contactId, mimeType, data1, data2, data3};
        for (int i = 0; i < COLUMNS.length; i++) {
            row.put(COLUMNS[i], values[i]);
        }
        ROWS.add(row);
        return ROWS.size();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        String[] conditions = selection == null ? new String[0] : selection.split(" AND ");
        String rowId = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : null;
        for (Map<String, String> row : ROWS) {
            boolean match = rowId == null || rowId.equals(row.get(Data._ID));
            for (int i = 0; i < conditions.length; i++) {
                match &= selectionArgs[i].equals(row.get(conditions[i].replace("= ?", "").trim()));
            }
            if (match) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the device's contacts are a test's own");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the device's contacts are a test's own");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the device's contacts are a test's own");
    }
}
