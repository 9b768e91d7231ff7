/*
 * Host stand-in for the device's media store: the music rows that a test gives, served for any
 * query on the "media" authority.
 */
package com.lordavia.musictracker.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

public class DeviceMusicProvider extends ContentProvider {
    /**
     * add takes its values in this column order, and every row must supply all eight.
     */
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATE_ADDED};
    /**
     * One cursor serves every query for the provider's whole life.
     */
    private final MatrixCursor rows = new MatrixCursor(COLUMNS);

    public static DeviceMusicProvider install() {
        // This registers the provider under the "media" authority, the one MediaStore's content
        // URIs use, so the app's media queries reach it.
        return Robolectric.setupContentProvider(DeviceMusicProvider.class, "media");
    }

    /** Adds a row: id, artist, title, path, duration in ms, album, album id, date added. */
    public void add(Object... values) {
        // MatrixCursor.addRow throws IllegalArgumentException when the number of values differs
        // from the eight columns.
        rows.addRow(values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI, projection, selection and sort are ignored: callers always get all eight
        // columns and every row, in the order they were added.
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes change nothing: insert gives null, and delete and update report zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
