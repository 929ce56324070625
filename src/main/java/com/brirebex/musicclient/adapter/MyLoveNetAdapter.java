/*
 * Shows a list of favourite tracks; tapping a row's arrow image opens one shared full-screen popup
 * with delete, download and share actions for that row. getView recycles rows through a ViewHolder
 * kept in the view tag, then calls bindData to fill the text and cover image and viewListener to
 * wire the arrow. The popup's content view and its buttons are inflated once in the constructor.
 * The PopupWindow itself is created on the first showWindow call and reused after that. Deleting
 * removes the track from the list passed to the constructor, so the caller and this adapter share
 * that list.
 */
package com.brirebex.musicclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.impl.MusicHunterGet2ApiImpl;
import com.brirebex.musicclient.fkcg.DoresoApp;
import com.brirebex.musicclient.fkcg.ShareEditActivity;
import com.brirebex.musicclient.thread.GudgeDownloadTask;
import com.brirebex.musicclient.util.Logger;
import com.brirebex.musicclient.util.Utils;

import java.io.Serializable;
import java.util.List;

public class MyLoveNetAdapter extends BaseAdapter {
	private Context context;
	private PopupWindow pop;

	private LinearLayout btn_download, btn_share, btn_del;
	private LinearLayout linear, linear_functions;
	private TextView text_songname;
	private View view_pop;
	private List<MusicTrack> tracks;

	public MyLoveNetAdapter(Context context, List<MusicTrack> tracks) {
		this.context = context;
		this.tracks = tracks;
		initview();
	}

	/**
	 * Requires context to be an Activity, because the popup layout is inflated through the
	 * Activity's LayoutInflater; any other Context throws ClassCastException here.
	 */
	private void initview() {
		view_pop = ((Activity) context).getLayoutInflater().inflate(
				R.layout.mylove_pop, null);
		btn_download = (LinearLayout) view_pop
				.findViewById(R.id.mylove_item_btn_downloaded);
		btn_share = (LinearLayout) view_pop
				.findViewById(R.id.mylove_item_btn_share);
		btn_del = (LinearLayout) view_pop.findViewById(R.id.mylove_item_btn_del);
		linear = (LinearLayout) view_pop.findViewById(R.id.mylove_linear);
		linear_functions = (LinearLayout) view_pop
				.findViewById(R.id.mylove_item_linear_functions);
		text_songname = (TextView) view_pop
				.findViewById(R.id.mylove_pop_text_songname);
		TextPaint paint = text_songname.getPaint();
		paint.setFakeBoldText(true);
		// The outer layout is made focusable so it can receive key events; without focus the
		// back-key listener below would never run.
		linear.setFocusable(true);
		linear.setFocusableInTouchMode(true);
		// Tapping the area around the action buttons closes the popup without choosing an action.
		linear_functions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		linear.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						pop.dismiss();
					}
				}
				// Returning false leaves the key event unconsumed, so other handlers still see the
				// back press after the popup closes.
				return false;
			}
		});
	}

	@Override
	public int getCount() {
		return tracks.size();
	}

	@Override
	public Object getItem(int position) {
		return tracks.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		// A null view means no recycled row is available, so the holder is built once and stored
		// in the tag; later calls reuse it and only rebind.
		if (view == null) {
			view = LayoutInflater.from(context)
					.inflate(R.layout.mylove_row, null);
			holder = new ViewHolder();
			holder.img_recover = (ImageView) view
					.findViewById(R.id.mylove_item_img);
			holder.img_recover.setBackgroundDrawable(Utils.getDrawable(
					R.drawable.list_item_bg, context));
			holder.img_guangpan = (ImageView) view
					.findViewById(R.id.mylove_row_guangpan);
			holder.img_guangpan.setBackgroundDrawable(Utils.getDrawable(
					R.drawable.guangpan, context));
			holder.img_jiao = (ImageView) view
					.findViewById(R.id.mylove_item_rbarr);
			holder.text_song = (TextView) view
					.findViewById(R.id.mylove_item_song);
			holder.text_singer = (TextView) view
					.findViewById(R.id.mylove_item_singer);
			holder.text_album = (TextView) view
					.findViewById(R.id.mylove_item_alboum);
			holder.text_song.getPaint().setFakeBoldText(true);
			holder.linear_ui = (LinearLayout) view
					.findViewById(R.id.mylove_item_linear_ui);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Binding and listener wiring run for recycled rows too, so each row shows and acts on its
		// current position.
		bindData(holder, position);
		viewListener(holder, position);

		return view;
	}

	/**
	 * An empty artist or title is shown as "unknown". An empty album falls back to the title: with
	 * album "" and title "Song A", the album line reads "Song A".
	 */
	private void bindData(ViewHolder holder, int position) {
		String url = MusicHunterGet2ApiImpl.buildSmallImageUrl(tracks.get(position)
				.getUrl());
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

	private void viewListener(final ViewHolder holder, final int position) {
		// The listener is replaced on every bind, so the arrow opens the popup for the row's
		// current position rather than the position it had when first inflated.
		holder.img_jiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWindow(position);
			}
		});
	}

	static class ViewHolder {
		ImageView img_recover, img_guangpan;
		ImageView img_jiao;
		TextView text_song, text_singer, text_album;
		LinearLayout linear_ui;

	}

	/**
	 * First sends a "cancel" request for the track url to the server, then removes the url from
	 * the local favourites, and only then drops the track from the list and refreshes. Removing
	 * the track shifts every later position down by one.
	 */
	private void del(int position) {
		Logger.e("position", position + "");
		Utils.oauthSendToServer(context, "cancel", tracks.get(position).getUrl(), DoresoApp.handler_getFavouriteResult, 1);
		DoresoApp.getInstance().deleteFavorite(tracks.get(position).getUrl());
		tracks.remove(position);
		this.notifyDataSetChanged();
	}

	private void download(int position) {
        GudgeDownloadTask task = new GudgeDownloadTask(context, tracks.get(position));
        task.execute();
	}


	private void showWindow(final int position) {

		// Built lazily, full-screen and focusable, so the popup takes key events and the back-key
		// listener can dismiss it.
		if (pop == null) {
			pop = new PopupWindow(view_pop, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT, true);
		}
		// An exception while setting the title or showing the popup is only printed; the button
		// listeners below are still installed.
		try {
			String text = tracks.get(position).getTitle();
			if (TextUtils.isEmpty(text)) {
				text_songname.setText("unknown");
			} else {
				text_songname.setText(text);
			}
			linear_functions.setClickable(true);
			// Anchored to the screen's window; the popup's own content has none yet.
			pop.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// All three button listeners are replaced on each call so they act on the position that
		// opened this popup; each one dismisses the popup before doing its work.
		btn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				del(position);
			}
		});
		btn_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				download(position);
			}
		});
		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				Intent intent = new Intent(context, ShareEditActivity.class);
				// The cast requires the MusicTrack instance to implement Serializable; otherwise
				// it throws ClassCastException before the activity starts.
				intent.putExtra("track", (Serializable) tracks.get(position));
				context.startActivity(intent);
			}
		});

	}

}
