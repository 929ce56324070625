/*
 * Keeps four SQLite tables of records built from History objects: history, unidentify, favorites
 * and mylove. All four share the same core columns and are keyed by a unique _id that callers pass
 * as a time stamp. Each method opens the database through the helper, runs one insert, delete,
 * update or query, and then closes it. The exceptions are the methods that return a live Cursor,
 * which leave the database open for the caller. Failures are mostly caught, so callers get null,
 * 0, false or no change instead of an exception.
 */
package com.brirebex.musicclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirebex.musicclient.api.History;

import java.util.ArrayList;

/**
 * Opens the "brirebex" database at schema version 2 by default. SQLiteOpenHelper calls onCreate on
 * first open and onUpgrade when it finds an older version.
 */
public class SQLiteDatebase extends SQLiteOpenHelper{

	private static final String DB_NAME="brirebex";//任意名
	public static final String TABLE_FAVORITES="favorites";
	private static final String TABLE_HISTROY = "history";
	public static final String TABLE_MYLOVE="mylove";
	private static final String TABLE_UNIDENTIFY = "unidentify";
	/**
	 * Columns returned by the list and count queries. The data blob and isUploading are not
	 * included, so blobs are read through the get...Data methods.
	 */
	private final String[] cols={
			"_id",
			"type",
			"duration",
			"desc",
			"success",
			"mark",
			"md5",
			"date",
			
	}; 
	/**
	 * Lets callers choose their own database name, cursor factory and version instead of the
	 * defaults below.
	 */
	public SQLiteDatebase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		
	}
	public SQLiteDatebase(Context context) {
		super(context,  DB_NAME, null,2);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// _id is UNIQUE in every table, so a second insert with the same _id fails and
		// SQLiteDatabase.insert returns -1 without adding a row. In a freshly created favorites
		// table, a row inserted without isUploading gets 1.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_FAVORITES+" ("
				+"_id"+" INTEGER UNIQUE, "
				+"type"+" INTEGER, "
				+"duration"+" INTEGER, "
				+"success"+" INTEGER, "
				+"mark"+" INTEGER, "
				+"md5"+" VARCHAR, "
				+"data"+" BLOB, "
				+"desc"+" VARCHAR, "
				+"date"+" INTEGER, "
				+"isUploading"+" INTEGER not null default '1'" +");");
		// Same columns as favorites, but isUploading here has no default and may be null.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_MYLOVE+" ("
				+"_id"+" INTEGER UNIQUE, "
				+"type"+" INTEGER, "
				+"duration"+" INTEGER, "
				+"success"+" INTEGER, "
				+"mark"+" INTEGER, "
				+"md5"+" VARCHAR, "
				+"data"+" BLOB, "
				+"desc"+" VARCHAR, "
				+"isUploading"+" INTEGER,"+"date"+" INTEGER" +");");

		db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_HISTROY+" ("
				+"_id"+" INTEGER UNIQUE, "
				+"type"+" INTEGER, "
				+"duration"+" INTEGER, "
				+"success"+" INTEGER, "
				+"mark"+" INTEGER, "
				+"md5"+" VARCHAR, "
				+"data"+" BLOB, "
				+"desc"+" VARCHAR, "
				+"date"+" INTEGER" +");");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_UNIDENTIFY+" ("
				+"_id"+" INTEGER UNIQUE, "
				+"type"+" INTEGER, "
				+"duration"+" INTEGER, "
				+"success"+" INTEGER, "
				+"mark"+" INTEGER, "
				+"md5"+" VARCHAR, "
				+"data"+" BLOB, "
				+"desc"+" VARCHAR, "
				+"date"+" INTEGER" +");");
	}
	
	/**
	 * Calls onCreate first so that tables the older file lacks get created; IF NOT EXISTS leaves
	 * existing tables untouched. It then adds isUploading to favorites, and rows already there
	 * take the default 0.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			onCreate(db);
		} catch (Exception e) {}
		db.execSQL("ALTER TABLE "+TABLE_FAVORITES+" ADD "+"isUploading"+" Integer not null default '0'");
	}
	
	/**
	 * Column values come from HistoryDatabaseBuilder.deconstruct. A failed or duplicate insert is
	 * dropped without notice.
	 */
	public void addToHistory(History history){
		SQLiteDatabase db=null;
		try {
			db = getReadableDatabase();
			ContentValues values = new ContentValues();
			values.putAll(new HistoryDatabaseBuilder().deconstruct(history));
			db.insert(TABLE_HISTROY, null, values);
		}catch(Exception ex){}finally{
			db.close();
		}
	}
	
	/**
	 * Returns every unidentify row, newest _id first, or null if the query throws. The cursor
	 * stays bound to the open database, so the caller must close it.
	 */
	public Cursor getUnidentifyCursor() {
		SQLiteDatabase db;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.query(TABLE_UNIDENTIFY, cols, null, null, null, null, "_id" + " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * Returns true when isUploading is 0, which is the value updataFavoritesIsUploading(md5, true)
	 * stores. With no matching row, moveToFirst fails, getInt throws and the result is false. With
	 * several matching rows, only the first is read.
	 */
	public boolean isUploadingFromMd5(String md5){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.query(TABLE_FAVORITES, new String[]{"isUploading"},
					"md5"+"=?", new String[]{md5}, null,null, null);
			cursor.moveToFirst();
			int i = cursor.getInt(cursor.getColumnIndexOrThrow("isUploading"));
			return i==0;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) cursor.close();
			db.close();
		}
		return false;
	}

	/**
	 * Same as addToHistory, but the row goes into the unidentify table.
	 */
	public void addToUnidentify(History history) {

		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			ContentValues values = new ContentValues();
			values.putAll(new HistoryDatabaseBuilder().deconstruct(history));
			db.insert(TABLE_UNIDENTIFY, null, values);
		} catch (Exception ex) {
		} finally {
			db.close();
		}
	}
	
	/**
	 * Counts all unidentify rows by running the full listing query, and returns 0 if anything
	 * throws. The sort order does not affect the count.
	 */
	public int getCountUnidentity(){
		SQLiteDatabase db = null;
		int length = 0;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.query(TABLE_UNIDENTIFY, cols, null, null, null, null, "_id" + " desc");
			length = cursor.getCount();
		} catch (Exception ex) {
		} finally {
			try {
				cursor.close();
				db.close();
			} catch (Exception e) {
			}

		}
		return length;
	}
	
	/**
	 * Counts all favorites rows the same way, with 0 on failure.
	 */
	public int getCountFavorite(){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int length = 0;
		try {
			db = getReadableDatabase();
			cursor = db.query(TABLE_FAVORITES, cols, null, null, null, null, "_id" + " desc");
			length = cursor.getCount();
		} catch (Exception ex) {
		} finally {
			try {
				cursor.close();
				db.close();
			} catch (Exception e) {
			}

		}
		return length;
	}
	
	/**
	 * Row values come from HistoryDatabaseBuilder.addMylove instead of deconstruct.
	 */
	public void addToFavorite(History favorite){
		SQLiteDatabase db=null;
		try {
			db = getReadableDatabase();
			ContentValues values = new ContentValues();
			values.putAll(new HistoryDatabaseBuilder().addMylove(favorite));
			db.insert(TABLE_FAVORITES, null, values);
		}catch(Exception ex){
		}finally{
			db.close();
		}
	}
	
	/**
	 * A null where clause deletes every row of the table.
	 */
	public void deleteAllUnidentity(){
		SQLiteDatabase db=null;
		try {
			db = getReadableDatabase();
			db.delete(TABLE_UNIDENTIFY, null, null);
		}catch(Exception ex){
		}finally{
			db.close();
		}
	}
	
	public void deleteAllFavorite(){
		SQLiteDatabase db=null;
		try {
			db = getReadableDatabase();
			db.delete(TABLE_FAVORITES, null, null);
		}catch(Exception ex){
		}finally{
			db.close();
		}
	}
	
	public void deleteAllMyLove(){
		SQLiteDatabase db=null;
		try {
			db = getReadableDatabase();
			db.delete(TABLE_MYLOVE, null, null);
		}catch(Exception ex){
		}finally{
			db.close();
		}
	}
	
	public void deleteAllHistory(){
		SQLiteDatabase db=null;
		try {
			db = getReadableDatabase();
			db.delete(TABLE_HISTROY, null, null);
		}catch(Exception ex){
		}finally{
			db.close();
		}
	}
	
	/**
	 * Removes the history row whose _id equals the given time stamp. The value is bound as a query
	 * argument rather than spliced into the SQL.
	 */
	public void  deleteHistory(long timeStamp) {
		SQLiteDatabase db=null;
		try {
			db = getReadableDatabase();
			String[] whereArgs=new String[1];
			whereArgs[0] = String.valueOf(timeStamp);
			db.delete(TABLE_HISTROY, "_id"+" = ?",whereArgs);
		}catch(Exception ex){
		}finally{
			db.close();
		}
	}
	
	/**
	 * Removes the unidentify row with this _id. Errors are printed, not thrown.
	 */
	public void  deleteUnidentify(long timeStamp) {
		SQLiteDatabase db=null;
		try {
			db = getReadableDatabase();
			String[] whereArgs=new String[1];
			whereArgs[0] = String.valueOf(timeStamp);
			db.delete(TABLE_UNIDENTIFY, "_id"+" = ?",whereArgs);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Removes the favorites row with this _id.
	 */
	public void  deleteFavorite(long timeStamp) {
		SQLiteDatabase db=null;
		try {
			db = getReadableDatabase();
			String[] whereArgs=new String[1];
			whereArgs[0] = String.valueOf(timeStamp);
			db.delete(TABLE_FAVORITES, "_id"+" = ?",whereArgs);
		}catch(Exception ex){
		}finally{
			db.close();
		}
	}
	
	/**
	 * True when at least one favorites row has this md5; a failed query gives false.
	 */
	public boolean isFavoriteExistViaMd5(String md5){
		SQLiteDatabase db=null;
		Cursor cursor=null;
		try {
			db = getReadableDatabase();
			String[] whereArgs=new String[1];
			whereArgs[0] = md5;
			cursor = db.query(TABLE_FAVORITES, new String[]{"md5"}, "md5"+"=?", whereArgs, null, null, null);
			return cursor.getCount()>0;
		}catch(Exception ex){
		}finally{
			try {
				cursor.close();
				db.close();
			} catch (Exception e) {}
			
		}
		return false;
	}
	
	/**
	 * Returns all history rows, newest _id first, or null on failure. The caller owns the cursor
	 * and must close it.
	 */
	public Cursor getHistoryCursor() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.query(TABLE_HISTROY, cols, null, null, null, null, "_id" + " desc");
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return cursor;
	}
	
	/**
	 * Reads the data blob of the history row with this _id. The where clause is built by
	 * concatenation, so a timeStamp of 1500 gives "_id=1500". With no such row, moveToFirst fails,
	 * getBlob throws and the method returns null.
	 */
	public byte[] getHistoryData(long timeStamp) {
		SQLiteDatabase db = null;
		byte[] data = null;
		StringBuilder stringBuilder = new StringBuilder();
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			stringBuilder.append("_id"+"="+timeStamp);
			cursor = db.query(TABLE_HISTROY, new String[]{"data"},
					stringBuilder.toString(), null,null, null, null);
			cursor.moveToFirst();
			data = cursor.getBlob(cursor.getColumnIndex("data"));
		} catch (Exception ex) {
		} finally {
			cursor.close();
			db.close();
		}
		return data;
	}
	
	/**
	 * Same lookup in the unidentify table. Errors are printed and give null.
	 */
	public byte[] getUnidentifyData(long timeStamp){
		byte[] data = null;
		StringBuilder stringBuilder = new StringBuilder();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			stringBuilder.append("_id"+"="+timeStamp);
			cursor = db.query(TABLE_UNIDENTIFY, new String[]{"data"},
					stringBuilder.toString(), null,null, null, null);
			cursor.moveToFirst();
			data = cursor.getBlob(cursor.getColumnIndex("data"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return data;
	} 
	
	/**
	 * Returns the md5 of each favorites row whose isUploading is 1. That is the value
	 * updataFavoritesIsUploading writes for false, and the default in a freshly created table. The
	 * caller must close the cursor; null comes back if the query fails.
	 */
	public Cursor getCountIsUploading() {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(TABLE_FAVORITES, new String[]{"md5"}, 
					"isUploading"+"=1", null,null, null, null);
		} catch (Exception e) {
		}
		return cursor;
	}
	
	
	/**
	 * Reads the data blob of the favorites row with this _id, or returns null.
	 */
	public byte[] getFavoriteData(long timeStamp) {
		SQLiteDatabase db = null;
		byte[] data = null;
		StringBuilder stringBuilder = new StringBuilder();
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			stringBuilder.append("_id"+"="+timeStamp);
			cursor = db.query(TABLE_FAVORITES, new String[]{"data"},
					stringBuilder.toString(), null,null, null, null);
			cursor.moveToFirst();
			data = cursor.getBlob(cursor.getColumnIndex("data"));
		} catch (Exception ex) {
		} finally {
			try {
				cursor.close();
				db.close();
			} catch (Exception e) {}
		}
		return data;
	} 
	
	/**
	 * Same blob lookup in the mylove table.
	 */
	public byte[] getMyLoveData(long timeStamp){
		SQLiteDatabase db = null;
		byte[] data = null;
		StringBuilder stringBuilder = new StringBuilder();
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			stringBuilder.append("_id"+"="+timeStamp);
			cursor = db.query(TABLE_MYLOVE, new String[]{"data"},
					stringBuilder.toString(), null,null, null, null);
			cursor.moveToFirst();
			data = cursor.getBlob(cursor.getColumnIndex("data"));
		} catch (Exception ex) {
		} finally {
			try {
				cursor.close();
				db.close();
			} catch (Exception e) {}
		}
		return data;
	}
	
	/**
	 * Deletes every favorites row carrying this md5, not only the first.
	 */
	public void deleteFavorite(String md5) {
		SQLiteDatabase db=null;
		try {
			db = getReadableDatabase();
			String[] whereArgs=new String[1];
			whereArgs[0] = md5;
			db.delete(TABLE_FAVORITES, "md5"+" = ?",whereArgs);
		}catch(Exception ex){
		}finally{
			db.close();
		}
	}
	
	/**
	 * Deletes every mylove row carrying this md5.
	 */
	public void deleteMyLove(String md5) {
		SQLiteDatabase db=null;
		try {
			db = getReadableDatabase();
			String[] whereArgs=new String[1];
			whereArgs[0] = md5;
			db.delete(TABLE_MYLOVE, "md5"+" = ?",whereArgs);
		}catch(Exception ex){
		}finally{
			db.close();
		}
	}
	
	/**
	 * The stored flag is the inverse of the argument: true stores 0 and false stores 1, which is
	 * what isUploadingFromMd5 expects. Every favorites row sharing the md5 is updated.
	 */
	public void updataFavoritesIsUploading(String md5 ,boolean isUploading){
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			ContentValues values = new ContentValues();
			if (isUploading) {
				values.put("isUploading", 0);
			}else{
				values.put("isUploading", 1);
			}
			db.update(TABLE_FAVORITES, values, "md5"+" = ?", new String[]{md5});
		} catch (Exception e) {
		}finally{
			db.close();
		}
	}
	
	/**
	 * Collects the _id of every unidentify row, newest first. An empty table gives an empty list,
	 * because isAfterLast is already true after moveToFirst. A failed query gives null.
	 */
	public ArrayList<Long> getUnidentifyArray() {
		SQLiteDatabase db = null;
		ArrayList<Long> array = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.query(TABLE_UNIDENTIFY, cols, null, null, null, null, "_id" + " desc");
			if (cursor != null) {
				array = new ArrayList<Long>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					array.add(cursor.getLong(cursor.getColumnIndex("_id")));
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
		} finally {
			try {
				cursor.close();
				db.close();
			} catch (Exception e) {}
		}
		return array;
	}
}
