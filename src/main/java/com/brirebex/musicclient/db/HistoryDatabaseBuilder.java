/*
 * Converts History objects to and from history-table rows using the Database column names. build
 * reads the row the cursor currently points at, so the caller must position the cursor first.
 * deconstruct writes every column except isUploading, and addMylove writes the same columns plus
 * isUploading.
 */
package com.brirebex.musicclient.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.brirebex.musicclient.api.History;

public class HistoryDatabaseBuilder extends DatabaseBuilder<History> {

	@Override
	public History build(Cursor cursor) {
		// getColumnIndex gives -1 for a column the query did not select, so the cursor must carry
		// all nine columns listed here.
		int indexTimeStamp = cursor.getColumnIndex(Database.HISTORY_TIMESTAMP);
		int indexType = cursor.getColumnIndex(Database.HISTORY_TYPE);
		int indexDuration = cursor.getColumnIndex(Database.HISTORY_DURATION);
		int indexSuccess = cursor.getColumnIndex(Database.HISTORY_SUCCESS);
		int indexData = cursor.getColumnIndex(Database.HISTORY_DATA);
		int indexDesc = cursor.getColumnIndex(Database.HISTORY_DESC);
		int indexMark = cursor.getColumnIndex(Database.HISTORY_MARK);
		int indexMd5 = cursor.getColumnIndex(Database.HISTORY_MD5);
		int indexDate = cursor.getColumnIndex(Database.HISTORY_DATE);

		History history = new History();
		history.setTimeStamp(cursor.getLong(indexTimeStamp));
		history.setType(cursor.getInt(indexType));
		history.setDuration(cursor.getLong(indexDuration));
		// Any positive stored value reads as true, while both writers store only 1 or 0.
		history.setSuccess(cursor.getInt(indexSuccess) > 0);
		history.setData(cursor.getBlob(indexData));
		history.setDesc(cursor.getString(indexDesc));
		history.setMark(cursor.getInt(indexMark) > 0);
		history.setMd5(cursor.getString(indexMd5));
		// Date is read with getInt, so the stored value must fit an int.
		history.setDate(cursor.getInt(indexDate));
		return history;
	}

	@Override
	public ContentValues deconstruct(History obj) {
		ContentValues values = new ContentValues();
		values.put(Database.HISTORY_TIMESTAMP, obj.getTimeStamp());
		values.put(Database.HISTORY_TYPE, obj.getType());
		values.put(Database.HISTORY_DURATION, obj.getDuration());
		// Booleans become 1 or 0 so that build's greater-than-zero test restores them.
		values.put(Database.HISTORY_SUCCESS, obj.isSuccess() ? 1 : 0);
		values.put(Database.HISTORY_DATA, obj.getData());
		values.put(Database.HISTORY_DESC, obj.getDesc());
		values.put(Database.HISTORY_MARK, obj.isMark() ? 1 : 0);
		values.put(Database.HISTORY_MD5, obj.getMd5());
		values.put(Database.HISTORY_DATE, obj.getDate());
		return values;
	}

	/**
	 * Same values as deconstruct plus the isUploading column. A row written by deconstruct leaves
	 * that column to whatever the table supplies.
	 */
	public ContentValues addMylove(History obj) {
		ContentValues values = new ContentValues();
		values.put(Database.HISTORY_TIMESTAMP, obj.getTimeStamp());
		values.put(Database.HISTORY_TYPE, obj.getType());
		values.put(Database.HISTORY_DURATION, obj.getDuration());
		values.put(Database.HISTORY_SUCCESS, obj.isSuccess() ? 1 : 0);
		values.put(Database.HISTORY_DATA, obj.getData());
		values.put(Database.HISTORY_DESC, obj.getDesc());
		values.put(Database.HISTORY_MARK, obj.isMark() ? 1 : 0);
		values.put(Database.HISTORY_MD5, obj.getMd5());
		values.put(Database.HISTORY_IsUploading, obj.getIsUploading());
		values.put(Database.HISTORY_DATE, obj.getDate());
		return values;
	}
}
