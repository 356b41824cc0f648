package com.lenovo.lsf.lenovoid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** The phone's SMS inbox (content://sms/) as the tests hold it: every message unread, newest first. */
public class SmsInbox extends ContentProvider {
    /**
     * Rows in the column order query declares, newest at index 0.
     */
    private final List<Object[]> rows = new ArrayList<Object[]>();

    /** A message arrives: it is stored and the inbox's observers are told. */
    public void receive(String from, String body) {
        // _id is the count before adding plus one, so the first message gets 1 and the second 2.
        // Person is null, date is the current time and type is 1 on every row.
        rows.add(0, new Object[] { rows.size() + 1, from, null, body, System.currentTimeMillis(), 1 });
        // Observers of the inbox uri are told after the row is stored, so a query they make sees
        // it.
        getContext().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Column names follow the order of the values in receive.
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "address", "person", "body", "date", "type" });
        // Selection and sort order are not applied, so callers get all messages, newest first.
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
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
