/*
 * Maps a model to and from one database row: cursor in, ContentValues out.
 */
package com.brirebex.musicclient.db;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DatabaseBuilder<T> {
	public abstract T build(Cursor cursor); 
	
	public abstract ContentValues deconstruct(T obj);
}
