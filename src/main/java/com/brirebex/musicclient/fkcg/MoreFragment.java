/*
 * Builds the "more" screen: onCreate reads the shake setting from the private SHAKE preferences
 * into a static flag, and onCreateView wires every row to one click handler and starts loading a
 * banner image. A background task fetches the banner name and URL from a remote endpoint and keeps
 * them in fields, so a recreated view reuses them instead of fetching again. Each click logs an
 * analytics event and then opens help, feedback or about screens, toggles shake, clears caches,
 * opens the store listing, or runs a version check that can offer to start an update service.
 */
package com.brirebex.musicclient.fkcg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.brirebex.musicclient.api.Banner;
import com.brirebex.musicclient.api.WSError;
import com.brirebex.musicclient.api.util.Caller;
import com.brirebex.musicclient.api.util.LoadImg;
import com.brirebex.musicclient.util.Utils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends Fragment implements View.OnClickListener {
	private LinearLayout help;
	private LinearLayout feedback;
	private LinearLayout aboutus;
	private LinearLayout checkversion;
	private LinearLayout clearcache;
	private LinearLayout goodreputation;
	private ProgressDialog progress;
	private ImageView banner;
	/**
	 * Banner name and image URL. GetBannerName fills them on a worker thread, and they last as
	 * long as the fragment instance, so onCreateView skips the network fetch once name is set.
	 */
	private String name;
	private String url;

	// shake
	private SharedPreferences preferences;
	/**
	 * One editor serves both shake toggles, and each write is committed synchronously.
	 */
	private SharedPreferences.Editor editor;

	private Button shakeSwitcher;

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getActivity().getSharedPreferences("SHAKE",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		// When nothing has been stored yet the default is SHAKE_OPEN, so shake counts as on until
		// the user turns it off.
		Doreso.SHAKE_ISOPEN = preferences.getInt("SHAKE", Doreso.SHAKE_OPEN);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more, container, false);
		banner = (ImageView) view.findViewById(R.id.more_banner);
		help = (LinearLayout) view.findViewById(R.id.more_help);
		help.setOnClickListener(this);
		feedback = (LinearLayout) view.findViewById(R.id.more_feedback);
		feedback.setOnClickListener(this);
		aboutus = (LinearLayout) view.findViewById(R.id.more_aboutus);
		aboutus.setOnClickListener(this);
		checkversion = (LinearLayout) view.findViewById(R.id.more_checkversion);
		checkversion.setOnClickListener(this);
		clearcache = (LinearLayout) view.findViewById(R.id.more_clearcache);
		clearcache.setOnClickListener(this);
		goodreputation = (LinearLayout) view
				.findViewById(R.id.more_goodreputation);
		goodreputation.setOnClickListener(this);

		shakeSwitcher = (Button) view.findViewById(R.id.more_vibrate_switch);
		// Only the explicit close value shows the closed drawable. Any other stored value shows as
		// open, which matches the toggle branches in onClick.
		if (Doreso.SHAKE_ISOPEN == Doreso.SHAKE_CLOSE) {
			shakeSwitcher.setBackgroundResource(R.drawable.more_shake_close);
		} else {
			shakeSwitcher.setBackgroundResource(R.drawable.more_shake_open);
		}

		shakeSwitcher.setOnClickListener(this);

		// An empty name means no banner has been obtained yet, either because none was fetched or
		// because the last fetch gave nothing usable, so the lookup runs again.
		if (TextUtils.isEmpty(name)) {
			new GetBannerName().execute();
		} else {
			new LoadImg(banner, url, name, false).execute();
		}
		return view;
	}

	class GetBannerName extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Starts empty so a failed request (WSError) skips parsing and leaves name and url
			// unchanged.
			String result = "";
			try {
				result = Caller.doGet("http://www.vendor.example/app/view/pic_info?type=moreinfo");
			} catch (WSError e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject o = new JSONObject(result);
					Banner b = new Banner();
					// Banner reads its own fields from the JSON object. Name and url are assigned
					// only after both reads, so a JSONException leaves their earlier values in
					// place.
					b.setName(o);
					b.setUrl(o);
					name = b.getName();
					url = b.getUrl();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground, so the image loader starts only when a
			// name was obtained.
			if (!TextUtils.isEmpty(name))
				new LoadImg(banner, url, name, false).execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_vibrate_switch:
			MobclickAgent.onEvent(getActivity(), "more_vibrate");
			if (Doreso.SHAKE_ISOPEN == Doreso.SHAKE_CLOSE) { // 已关，开之
				openShake();
			} else { // 已开/缺省，则关之
				closeShake();
			}
			break;

		case R.id.more_help:
			MobclickAgent.onEvent(getActivity(), "more_help");
			Intent it_help = new Intent(getActivity(), HelpActivity.class);
			startActivity(it_help);
			break;
		case R.id.more_feedback:
			MobclickAgent.onEvent(getActivity(), "more_feedback");
			Intent it_feedback = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(it_feedback);
			break;
		case R.id.more_aboutus:
			MobclickAgent.onEvent(getActivity(), "more_aboutus");
			Intent it_aboutus = new Intent(getActivity(), AboutusActivity.class);
			startActivity(it_aboutus);
			break;
		case R.id.more_checkversion:
			MobclickAgent.onEvent(getActivity(), "more_checkversion");
			new CheckVersion().execute();
			break;
		case R.id.more_clearcache:
			MobclickAgent.onEvent(getActivity(), "more_clearcache");
			clearcache();
			break;
		case R.id.more_goodreputation:
			MobclickAgent.onEvent(getActivity(), "goodreputation");
			goodReputation();
			break;
		default:
			break;

		}
	}

	/**
	 * Asks for confirmation, and only the positive button clears anything. The deletion runs on a
	 * new thread to keep disk work off the UI thread. The success toast is shown without waiting
	 * for that thread.
	 */
	private void clearcache() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.clearcache));
		builder.setMessage(getResources().getString(R.string.sure_clearcache));
		builder.setPositiveButton(getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						new Thread(){
							@Override
							public void run() {
								doclear();
							}
						}.start();
						Utils.show(getActivity(), getResources().getString(
								R.string.clearsucess));

					}
				});
		builder.setNegativeButton(getResources().getString(R.string.dismiss),
				null);
		builder.create();
		builder.show();
	}

	/**
	 * Clears the bitmap cache held by the application singleton, then deletes the direct children
	 * of the shareimage folder on external storage. If the folder is missing, listFiles gives null
	 * and the loop is skipped. The first file that cannot be deleted, such as a non-empty
	 * subfolder, throws; the exception is caught and ignored, so the files after it stay.
	 */
	private void doclear() {
		DoresoApp.getInstance().getFinalBitmap().clearCache();
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Doreso/shareimage/";
		try {
			File dir = new File(path);
			File[] children = dir.listFiles();
			if (children != null) {
				for (File f : children) {
					if (!f.delete()) {
						throw new IOException("failed to delete file: " + f);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 开启摇一摇
	 */
	private void openShake() {
		shakeSwitcher.setBackgroundResource(R.drawable.more_shake_open);
		// The stored value and the static flag are updated together, so a later onCreate reads the
		// same state back.
		editor.putInt("SHAKE", Doreso.SHAKE_OPEN);
		editor.commit();
		Doreso.SHAKE_ISOPEN = Doreso.SHAKE_OPEN;
	}

	/**
	 * 关闭摇一摇
	 */
	private void closeShake() {
		shakeSwitcher.setBackgroundResource(R.drawable.more_shake_close);
		editor.putInt("SHAKE", Doreso.SHAKE_CLOSE);
		editor.commit();
		Doreso.SHAKE_ISOPEN = Doreso.SHAKE_CLOSE;
	}

	/**
	 * Tries the market: URI first. If no activity can handle it, startActivity throws and the
	 * https store page is opened instead.
	 */
	private void goodReputation() {
		try {
			Uri uri = Uri
					.parse("market://details?id=com.brirebex.musicclient");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			Uri uri = Uri
					.parse("https://market.android.com/details?id=com.brirebex.musicclient");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * 检查版本号是否需要更新
	 */
	class CheckVersion extends AsyncTask<Void, Void, String> {
		/**
		 * Shows a cancelable progress dialog. Cancelling the dialog cancels this task with
		 * interruption, so onPostExecute is not called for it.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(getActivity());
			progress.setTitle(getResources().getString(
					R.string.more_checkversion_text));
			progress.setMessage(getResources().getString(
					R.string.more_ishasversion));
			progress.setCancelable(true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					CheckVersion.this.cancel(true);
				}
			});
			progress.show();
		};

		@Override
		protected String doInBackground(Void... arg0) {
			String result = null;
			try {
				result = Caller
						.doGet("http://music.vendor.example/appData/getVersion.php");
			} catch (WSError e) {
				progress.dismiss();
				// This literal marks a failed request, so onPostExecute returns without showing
				// any dialog.
				result = "noupdate";
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progress.dismiss();
			if (result == "noupdate" || result == null)
				return;
			JSONObject version = null;
			try {
				version = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (version == null)
				return;
			// If versionName is missing, the comparison below runs against an empty string.
			String versionCode = "";
			try {
				versionCode = version.getString("versionName");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A negative result from compareVersion(installed, server) leads to the update offer.
			// Zero or positive shows the no-update notice.
			if (Utils.compareVersion(DoresoApp.getInstance().getVersion(), versionCode) < 0) {

				String versionName = "";
				String downloadurl = "";
				String versionInfo = "";
				try {
					versionInfo = version.getString("versionInfo");
					versionName = version.getString("versionName");
					downloadurl = version.getString("url");
				} catch (JSONException e) {
					// On any missing key the message becomes the generic update text, even if
					// versionInfo was already read. VersionName and downloadurl keep whatever was
					// read before the failure and otherwise stay empty, so the service can receive
					// an empty URL.
					versionInfo = getResources().getString(R.string.have_update);
					e.printStackTrace();
				}
				// The intent is built now, but the service starts only if the user taps update. It
				// carries the app name and download URL as extras.
				final Intent updateIntent = new Intent(getActivity(),
						UpdateService.class);
				updateIntent.putExtra("app_name",
						getResources().getString(R.string.app_name));
				updateIntent.putExtra("downloadurl", downloadurl);

				AlertDialog.Builder alert = new AlertDialog.Builder(
						getActivity());
				alert.setTitle(
						getResources().getString(R.string.find_update)
								+ versionName)
						.setMessage(versionInfo)
						.setPositiveButton(
								getResources().getString(R.string.update),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										getActivity().startService(updateIntent);
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				alert.create().show();
			} else {
				new AlertDialog.Builder(getActivity())
						.setTitle(
								getResources().getString(
										R.string.check_version_tips))
						.setMessage(
								getResources().getString(R.string.no_update))
						.setPositiveButton(
								getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create().show();
			}
		}
	}
}
