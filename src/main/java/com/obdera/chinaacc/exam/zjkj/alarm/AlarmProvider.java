/*
 * Serves the reminders table through content URIs. Each call takes the database from
 * DatabaseHelper. where and args turn an id URI into an "_id=?" clause plus its argument, ahead of
 * any caller selection. Inserts go to the table URI only. Insert, update and delete notify
 * observers of the URI they touched.
 */
package com.obdera.chinaacc.exam.zjkj.alarm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;

/**
 * The study reminders, table alarms of the app database. CONTENT_URI is the whole table,
 * CONTENT_URI/<id> one reminder.
 */
public class AlarmProvider extends ContentProvider {

    public static final String AUTHORITY = "com.obdera.chinaacc.exam.zjkj.alarm";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/alarm");
    static final String TABLE = "alarms";

    /** Column order read by Alarm(Cursor). */
    static final String[] COLUMNS = { "_id", "hour", "minutes", "daysofweek", "alarmtime", "enabled",
            "vibrate", "message", "alert" };

    /**
     * The codes MATCHER returns; any other URI matches as NO_MATCH.
     */
    private static final int ALARMS = 1;
    private static final int ALARM_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "alarm", ALARMS);
        // "#" matches only a numeric last segment, so alarm/7 is ALARM_ID and alarm/x matches
        // nothing.
        MATCHER.addURI(AUTHORITY, "alarm/#", ALARM_ID);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteDatabase db() {
        return DatabaseHelper.getDatabase(getContext());
    }

    /** The selection narrowed to the Uri's id, if it has one. */
    private String where(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
        case ALARMS:
            return selection;
        case ALARM_ID:
            // For alarm/7 with selection "enabled=?" this gives "_id=? AND (enabled=?)". The
            // parentheses keep an OR in the caller's selection from bypassing the id test.
            return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The selection arguments, led by the Uri's id if it has one. */
    private String[] args(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) != ALARM_ID) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        // The id comes first because "_id=?" is the first placeholder in where(). For alarm/7 and
        // {"1"} this gives {"7","1"}.
        args[0] = String.valueOf(ContentUris.parseId(uri));
        for (int i = 0; i < n; i++) {
            args[i + 1] = selectionArgs[i];
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // A null projection falls back to COLUMNS, so the cursor keeps the column order
        // Alarm(Cursor) reads.
        Cursor c = db().query(TABLE, projection == null ? COLUMNS : projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
        // Ties the cursor to this URI, so the notifyChange calls in insert, update and delete
        // reach its observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == ALARM_ID ? "vnd.android.cursor.item/alarms"
                : "vnd.android.cursor.dir/alarms";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != ALARMS) {
            throw new IllegalArgumentException("Cannot insert into URI " + uri);
        }
        // "message" is the null-column hack, so an empty ContentValues still inserts a row with
        // message NULL. SQLiteDatabase.insert returns -1 on failure.
        long rowId = db().insert(TABLE, "message", values);
        if (rowId < 0) {
            throw new IllegalStateException("Failed to insert row into " + uri);
        }
        Uri newUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
        getContext().getContentResolver().notifyChange(newUri, null);
        return newUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // An unknown URI throws from where() before the database is touched. The notification
        // below is sent even when no row changed.
        int count = db().update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db().delete(TABLE, where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
