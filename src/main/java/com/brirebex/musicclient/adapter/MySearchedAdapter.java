/*
 * Binds rows of search history from a Cursor: each row's tracks come from
 * DataBaseUtils.getHistoryData, and a long read from the cursor is shown as a date. The empty
 * from/to arrays passed to SimpleCursorAdapter mean no column is bound automatically. bindView
 * does all the binding through the ViewHolder that newView stores in each row's tag. getView
 * positions the cursor itself before calling newView and bindView. changeCursor refreshes both the
 * cursor field and the stored column index, so the two always change together.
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
import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.impl.MusicHunterGet2ApiImpl;
import com.brirebex.musicclient.fkcg.DoresoApp;
import com.brirebex.musicclient.util.DataBaseUtils;
import com.brirebex.musicclient.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MySearchedAdapter extends SimpleCursorAdapter {
	private Context mcontext;
	private Cursor cursor;

	public MySearchedAdapter(Context context, Cursor c) {
		super(context, R.layout.history_search_item, c, new String[] {}, new int[] {});
		this.cursor = c;
		mcontext = context;
		// The time column index is looked up once here; with a null cursor it stays 0 until
		// changeCursor supplies a cursor.
		getColumnIndices(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// super.newView inflates the history_search_item layout given to the constructor.
		View view = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder();
		holder.text_songname = (TextView) view.findViewById(R.id.search_item_songname);
		holder.text_songname.getPaint().setFakeBoldText(true);
		holder.text_singername = (TextView) view.findViewById(R.id.search_item_singername);
		holder.img = (ImageView) view.findViewById(R.id.search_item_img);
		holder.img
				.setBackgroundDrawable(Utils.getDrawable(R.drawable.list_item_bg, context));
		holder.text_ishum = (TextView) view.findViewById(R.id.search_item_ishum);
		holder.text_time = (TextView) view.findViewById(R.id.search_item_time);
		holder.img_ishum = (ImageView) view.findViewById(R.id.img_ishum);
		holder.img_ishum.setBackgroundDrawable(Utils.getDrawable(R.drawable.ishum, context));
		holder.img_guangpan = (ImageView) view.findViewById(R.id.search_item_guangpan);
		holder.img_guangpan.setBackgroundDrawable(Utils.getDrawable(R.drawable.guangpan,
				context));
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Assumes the view came from newView, since only those views carry a ViewHolder tag.
		final ViewHolder holder = (ViewHolder) view.getTag();
		bindDataHum(cursor, holder);
	}
    
	static class ViewHolder {
		public TextView text_singername, text_songname, text_time,
				text_ishum;
		public ImageView img, img_ishum, img_guangpan;
	}

	/**
	 * With one track, the row shows its artist and small image and hides the hum indicator. With
	 * more tracks, the indicator is shown, the second line holds the second track's title, and the
	 * image is built from the first four track urls (repeated when there are fewer). When getHistoryData returns null nothing is
	 * set, so a recycled row keeps its previous content.
	 */
	private void bindDataHum(Cursor cursor, ViewHolder holder) {
		MusicTrack[] tracks = DataBaseUtils.getHistoryData(cursor);
		if (tracks != null) {
			int length = tracks.length;
			if (length == 1) {
				holder.text_ishum.setVisibility(View.INVISIBLE);
				holder.img_ishum.setVisibility(View.INVISIBLE);
				setViewText(holder.text_singername, tracks[0].getArtistName());
			    DoresoApp.getInstance().getFinalBitmap().display(holder.img, tracks[0].getSmallImage());
			} else if (length > 1) {
				holder.text_ishum.setVisibility(View.VISIBLE);
				holder.img_ishum.setVisibility(View.VISIBLE);
				setViewText(holder.text_singername, tracks[1].getTitle());
				// Four image urls are needed, and the indexes wrap by modulo. With 2 tracks the
				// urls come from indexes 0, 1, 0, 1; with 3 tracks they come from 0, 1, 2, 0.
				DoresoApp.getInstance().getFinalBitmap().display(holder.img, MusicHunterGet2ApiImpl.buildMultiPicsToOne(tracks[0].getUrl(), tracks[1].getUrl(), tracks[2 % length].getUrl(), tracks[3 % length].getUrl()));
			}
			setViewText(holder.text_songname, tracks[0].getTitle());
			setViewText(holder.text_time,
					getDate(cursor.getLong(mTimeStampIdx)));

		}
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		// Fails loudly instead of binding stale data when the position lies outside the cursor.
		if (!cursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position "
					+ position);
		}
		View v;
		if (arg1 == null) {
			v = newView(mcontext, cursor, arg2);
		} else {
			v = arg1;
		}
		bindView(v, mcontext, cursor);
		return v;
	}

	@Override
	public void changeCursor(Cursor c) {
		super.changeCursor(c);
		cursor = c;
		getColumnIndices(c);
	}

	private int mTimeStampIdx;

	private void getColumnIndices(Cursor cursor) {
		if (cursor != null) {
			// The time value is read from the column named Audio.Media._ID; getColumnIndexOrThrow
			// throws IllegalArgumentException if the cursor lacks that column.
			mTimeStampIdx = cursor.getColumnIndexOrThrow(Audio.Media._ID);
		}
	}

	/**
	 * Formats in the default time zone and locale as a four-digit year, month and day separated by
	 * slashes.
	 */
	private final SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd");

	private String getDate(long time) {
		Date d = new Date(time);
		return format1.format(d);
	}
}
