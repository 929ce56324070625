/*
 * Shows unidentified history entries from a Cursor, one row per entry, each with a date line and a
 * time-of-day line formatted from the same long column. As in a SimpleCursorAdapter with empty
 * column mappings, newView builds the row and its tagged ViewHolder, and bindView fills it.
 * getView moves the cursor itself before either call. changeCursor keeps the cursor field and the
 * column index in step.
 */
package com.brirebex.musicclient.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyUnidentifyAdapter extends SimpleCursorAdapter {
	private Cursor mcursor;
	private Context mcontext;

	public MyUnidentifyAdapter(Context context, Cursor c) {
		super(context, R.layout.history_unidentfy_item, c, new String[] {}, new int[] {});
		mcontext = context;
		mcursor = c;
		getColumnIndices(c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// super.newView inflates the history_unidentfy_item layout given to the constructor.
		View view = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder();
		holder.text_time = (TextView) view.findViewById(R.id.unidentfy_time);
		holder.text_date = (TextView) view.findViewById(R.id.unidentfy_date);
		holder.img = (ImageView) view.findViewById(R.id.unidentfy_item_img);
		holder.img.setBackgroundDrawable(Utils.getDrawable(R.drawable.history_unident_bg, context));
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder) view.getTag();
        // One cursor value feeds both lines: format1 gives the dash-separated date and format2
        // gives the 24-hour hour and minute.
        holder.text_date.setText(getDate(cursor.getLong(mTimeStampIdx)));
        holder.text_time.setText(getMinute(cursor.getLong(mTimeStampIdx)));
	}

	static class ViewHolder {
		TextView text_time, text_date;
		ImageView img;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fails loudly instead of binding stale data when the position lies outside the cursor.
		if (!mcursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position "
					+ position);
		}
		View v;
		if (convertView == null) {
			v = newView(mcontext, mcursor, parent);
		} else {
			v = convertView;
		}
		bindView(v, mcontext, mcursor);
		return v;
	}

	@Override
	public void changeCursor(Cursor c) {
		super.changeCursor(c);
		// With a null cursor the previous column index is kept while the field becomes null.
		getColumnIndices(c);
		mcursor = c;
	}

	private int mTimeStampIdx;

	private void getColumnIndices(Cursor cursor) {
		if (cursor != null) {
			// getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no column
			// named Audio.Media._ID.
			mTimeStampIdx = cursor.getColumnIndexOrThrow(Audio.Media._ID);
		}
	}

	private final SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
	private final SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");

	private String getDate(long time) {
		Date d = new Date(time);
		return format1.format(d);
	}
	
	private String getMinute(long time) {
		Date d = new Date(time);
		return format2.format(d);
	}

}
