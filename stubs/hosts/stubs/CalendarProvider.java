/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which can't be had
 * here: calendars, events and reminders kept in an in-memory SQLite database, for the queries,
 * inserts and deletes made on content://com.android.calendar/calendars, /events and /reminders.
 * The start and the tests register it under that authority, as the device would.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, visible INTEGER DEFAULT 1, ownerAccount TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, dtstart INTEGER,"
                + " dtend INTEGER, description TEXT, eventLocation TEXT, eventTimezone TEXT, accessLevel INTEGER,"
                + " selfAttendeeStatus INTEGER, guestsCanInviteOthers INTEGER, guestsCanModify INTEGER, availability INTEGER)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, method INTEGER, minutes INTEGER)");
        return true;
    }

    /** The table is the URI's first path segment: calendars, events or reminders. */
    private static String table(Uri uri) {
        // Later segments are ignored, so an ID appended to the URI does not narrow an update or
        // delete here, as it would on a device.
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts go through unchecked; a device rejects an event without dtstart.
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }
}
