/*
 * Stands in for the device's calendar provider (authority com.android.calendar), which a
 * Robolectric host does not have. It keeps in memory what is inserted into
 * content://com.android.calendar/calendars and content://com.android.calendar/events, and answers
 * queries on calendars and on instances/when/<begin>/<end> (one instance per event, returned when
 * it overlaps the window) with the projection, selection and sort order the caller passes.
 * Register it with Robolectric.setupContentProvider(CalendarProviderStandIn.class,
 * "com.android.calendar"); it needs no manifest entry.
 */
package calendarprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.format.DateUtils;

import java.util.List;
import java.util.TimeZone;

public class CalendarProviderStandIn extends ContentProvider {

    public static final String AUTHORITY = "com.android.calendar";

    private static final int CALENDARS = 1;
    private static final int EVENTS = 2;
    private static final int INSTANCES = 3;
    /** Julian day of 1970-01-01, the base of startDay. */
    private static final int EPOCH_JULIAN_DAY = 2440588;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        matcher.addURI(AUTHORITY, "calendars", CALENDARS);
        matcher.addURI(AUTHORITY, "events", EVENTS);
        matcher.addURI(AUTHORITY, "instances/when/#/#", INSTANCES);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT,"
                + " visible INTEGER DEFAULT 1, calendar_color INTEGER)");
        // startDay and startMinute are filled in on insert from dtstart, as the device does for
        // its instances.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
                + " dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0, eventLocation TEXT,"
                + " startDay INTEGER, startMinute INTEGER)");
        db.execSQL("CREATE VIEW instances AS SELECT _id, _id AS event_id, calendar_id, title,"
                + " dtstart AS \"begin\", dtend AS \"end\", allDay, eventLocation, startDay, startMinute"
                + " FROM events");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final String table;
        switch (matcher.match(uri)) {
            case CALENDARS:
                table = "calendars";
                break;
            case EVENTS:
                table = "events";
                values = new ContentValues(values);
                // All-day events are stored at UTC midnight, so their day is counted in UTC.
                final long start = values.getAsLong("dtstart");
                final boolean allDay = values.containsKey("allDay") && values.getAsInteger("allDay") != 0;
                final long local = start + (allDay ? 0 : TimeZone.getDefault().getOffset(start));
                values.put("startDay", Math.floorDiv(local, DateUtils.DAY_IN_MILLIS) + EPOCH_JULIAN_DAY);
                values.put("startMinute", Math.floorMod(local, DateUtils.DAY_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table, null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (matcher.match(uri)) {
            case CALENDARS:
                return db.query("calendars", projection, selection, selectionArgs, null, null, sortOrder);
            case INSTANCES:
                // The window bounds go in as parameters ahead of the caller's own selection.
                final List<String> segments = uri.getPathSegments();
                final String windowBegin = segments.get(2);
                final String windowEnd = segments.get(3);
                final String where = "\"begin\" <= ? AND \"end\" >= ?" + (selection == null ? "" : " AND (" + selection + ")");
                final String[] args = new String[2 + (selectionArgs == null ? 0 : selectionArgs.length)];
                args[0] = windowEnd;
                args[1] = windowBegin;
                if (selectionArgs != null) {
                    System.arraycopy(selectionArgs, 0, args, 2, selectionArgs.length);
                }
                return db.query("instances", projection, where, args, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
