/*
 * Shows a ranked list of tracks; the top three positions get a numbered badge image. Every row
 * shows the title, artist and album, plus a cover image displayed through the app's shared bitmap
 * loader from a small-image url built from the track url. getView reuses rows through a ViewHolder
 * kept in the view tag, sets the badge from the position, then calls bindData to fill text and
 * image.
 */
package com.brirebex.musicclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.impl.MusicHunterGet2ApiImpl;
import com.brirebex.musicclient.fkcg.DoresoApp;
import com.brirebex.musicclient.util.Utils;

import java.util.List;

public class RankAdapter extends BaseAdapter {
	private Context context;
	private List<MusicTrack> tracks;

	public RankAdapter(Context context, List<MusicTrack> tracks) {
		this.context = context;
		this.tracks = tracks;
	}

	@Override
	public int getCount() {
		return tracks.size();
	}

	@Override
	public Object getItem(int position) {
		return  tracks.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if (view == null) {
			// Requires context to be an Activity, because the row is inflated through the
			// Activity's LayoutInflater.
			view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.rank_first_item, null);
			holder = new ViewHolder();
			holder.img_recover = (ImageView) view
					.findViewById(R.id.rank_item_img);
			holder.img_num = (ImageView) view
					.findViewById(R.id.rank_item_img_num);
			holder.text_singer = (TextView) view
					.findViewById(R.id.rank_item_singer);
			holder.text_song = (TextView) view.findViewById(R.id.rank_item_song);
			holder.text_album = (TextView) view
					.findViewById(R.id.rank_item_alboum);
			holder.img_guangpan = (ImageView) view
					.findViewById(R.id.rank_item_guangpan);
			holder.img_guangpan.setBackgroundDrawable(Utils.getDrawable(R.drawable.guangpan, context));
			holder.img_recover.setBackgroundDrawable(Utils.getDrawable(
					R.drawable.list_item_bg, context));
			holder.text_song.getPaint().setFakeBoldText(true);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The badge depends only on position, so it is set on every bind. The default case clears
		// it, so a row recycled from position 0 and reused at position 5 shows no badge.
		switch (position) {
		case 0:
			holder.img_num.setBackgroundDrawable(Utils.getDrawable(
					R.drawable.num1, context));
			break;
		case 1:
			holder.img_num.setBackgroundDrawable(Utils.getDrawable(
					R.drawable.num2, context));
			break;

		case 2:
			holder.img_num.setBackgroundDrawable(Utils.getDrawable(
					R.drawable.num3, context));
			break;
		default:
			holder.img_num.setBackgroundDrawable(null);
			break;
		}
		bindData(holder, position);
		return view;
	}

	/**
	 * An empty artist or title is shown as "unknown". An empty album falls back to the raw title:
	 * with album "" and title "Song A", the album line reads "Song A".
	 */
	private void bindData(ViewHolder holder, int position) {
		String url = MusicHunterGet2ApiImpl.buildSmallImageUrl(tracks.get(position).getUrl());
		DoresoApp.getInstance().getFinalBitmap().display(holder.img_recover, url);
		String singer = tracks.get(position).getArtistName();
		String song = tracks.get(position).getTitle();
		String album = tracks.get(position).getAlbumName();
		if (TextUtils.isEmpty(singer)) {
			holder.text_singer.setText("unknown");
		} else {
			holder.text_singer.setText(singer);
		}
		if (TextUtils.isEmpty(song)) {
			holder.text_song.setText("unknown");
		} else {
			holder.text_song.setText(song);
		}
		if (TextUtils.isEmpty(album)) {
			holder.text_album.setText(song);
		} else {
			holder.text_album.setText(album);
		}

	}

	/**
	 * As a non-static inner class, each holder keeps a reference to its enclosing adapter.
	 */
	class ViewHolder {
		ImageView img_recover, img_num, img_guangpan;
		TextView text_song, text_singer, text_album;
	}

}
