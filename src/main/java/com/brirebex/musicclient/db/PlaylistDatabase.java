/*
 * Stores each Playlist as a Java-serialized blob in one SQLite table keyed by name. savePlaylist
 * writes the whole object and loadPlaylist reads it back, while playlistExists only checks that
 * the key is present.
 */
package com.brirebex.musicclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirebex.musicclient.api.Playlist;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Playlists saved by name ("recent_", "native_"), each kept whole as one serialized row.
 */
public class PlaylistDatabase extends SQLiteOpenHelper {
	private static final String TABLE_PLAYLISTS = "playlists";

	public PlaylistDatabase(Context context) {
		super(context, "playlists", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// name is the primary key, so there is at most one row per playlist name.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PLAYLISTS + " (name VARCHAR PRIMARY KEY, data BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean playlistExists(String name) {
		Cursor cursor = getReadableDatabase().query(TABLE_PLAYLISTS, new String[] { "name" }, "name = ?",
				new String[] { name }, null, null, null);
		try {
			// A count above zero means the name has a row; its data is neither read nor checked.
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The playlist saved under name, or null when there is none.
	 */
	public Playlist loadPlaylist(String name) {
		Cursor cursor = getReadableDatabase().query(TABLE_PLAYLISTS, new String[] { "data" }, "name = ?",
				new String[] { name }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
			return (Playlist) in.readObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
	}

	public void savePlaylist(Playlist playlist, String name) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(playlist);
			// Closing flushes the object stream, so toByteArray then holds the full serialized
			// form.
			out.close();
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("data", bytes.toByteArray());
			// replace inserts the row or overwrites the one with the same name, so saving twice
			// under one name keeps only the latest playlist.
			getWritableDatabase().replace(TABLE_PLAYLISTS, null, values);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
