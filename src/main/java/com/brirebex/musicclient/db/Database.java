/*
 * Column names of the history table, used by HistoryDatabaseBuilder both to read cursors and to
 * fill ContentValues.
 */
package com.brirebex.musicclient.db;

public interface Database {

	/**
	 * The history timestamp is stored in the _id column.
	 */
	public static final String HISTORY_TIMESTAMP = "_id";
	public static final String HISTORY_TYPE = "type";
	public static final String HISTORY_DATE = "date";
	public static final String HISTORY_DURATION = "duration";
	public static final String HISTORY_SUCCESS = "success";
	public static final String HISTORY_DATA = "data";
	public static final String HISTORY_DESC = "desc";
	public static final String HISTORY_MARK = "mark";
	public static final String HISTORY_MD5 = "md5";
	/**
	 * Written only by addMylove (favourites); build never reads it.
	 */
	public static final String HISTORY_IsUploading = "isUploading";
}
