/*
 * Backs a list view with a caller-owned list of MusicInfo. Each row inflates cringlist_row and
 * fills its title and artist text views from the song and singer names. A row's id is simply its
 * position.
 */
package com.brirebex.musicclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirebex.musicclient.cmcc.api.MusicInfo;
import com.brirebex.musicclient.fkcg.R;

import java.util.List;

/**
 * The songs a ring-back lookup found, one row each with its title and singer.
 */
public class CringListAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Kept by reference, so changes the caller makes to the list show up only after the list view
	 * is told the data changed.
	 */
	private final List<MusicInfo> list;

	public CringListAdapter(Context context, List<MusicInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has the layout, so only a fresh row is inflated; either way both
		// texts are rewritten for the new position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cringlist_row, null);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(list.get(position).getSongName());
		((TextView) convertView.findViewById(R.id.artist)).setText(list.get(position).getSingerName());
		return convertView;
	}
}
