/*
 * Fetches version JSON in the background, then on the UI thread compares the installed version
 * with versionName. When compareVersion reports the server as newer, it shows a dialog. Update
 * starts UpdateService with the app name and the url field. Cancel stores first_login = 2 through
 * the supplied editor.
 */
package com.brirebex.musicclient.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.brirebex.musicclient.api.WSError;
import com.brirebex.musicclient.api.util.Caller;
import com.brirebex.musicclient.fkcg.DoresoApp;
import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.fkcg.UpdateService;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionAsync extends AsyncTask<Void, Void, String> {

	private Context context;
	private SharedPreferences.Editor editor;

	public CheckVersionAsync(Context context, SharedPreferences.Editor editor) {
		this.context = context;
		this.editor = editor;
	}

	@Override
	protected String doInBackground(Void... params) {
		String message;
		try {
			message = Caller.doGet(DoresoUrl.GET_VERSION_UPDATE);
		} catch (WSError e) {
			e.printStackTrace();
			// A request failure becomes the "noupdate" sentinel that onPostExecute checks for.
			message = "noupdate";
		}
		return message;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// The sentinel returned by doInBackground is the same interned literal, so the reference
		// comparison matches it.
		if (result == "noupdate" || result == null) {
			return;
		}
		// If parsing fails, jobject stays null and serverversion stays "" for the comparison
		// below.
		JSONObject jobject = null;
		try {
			jobject = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String serverversion = "";
		if (jobject != null) {
			try {
				serverversion = jobject.getString("versionName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (Utils.compareVersion(DoresoApp.getInstance().getVersion(), serverversion) < 0) {
			String versionInfo = "";
			String versionName = "";
			String downloadurl = "";
			try {
				// Fields are read in order; once one is missing, versionInfo falls back to the
				// have_update text, and fields not yet read stay "".
				versionInfo = jobject.getString("versionInfo");
				versionName = jobject.getString("versionName");
				downloadurl = jobject.getString("url");
			} catch (JSONException e1) {
				versionInfo = context.getResources().getString(
						R.string.have_update);
				e1.printStackTrace();
			}

			// Built before the dialog and declared final so the positive-button listener can
			// capture it.
			final Intent updateIntent = new Intent(context,
					UpdateService.class);
			updateIntent.putExtra("app_name", context.getResources()
					.getString(R.string.app_name));
			updateIntent.putExtra("downloadurl", downloadurl);
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle(
					context.getResources().getString(R.string.find_update)
							+ versionName)
					.setMessage(versionInfo)
					.setPositiveButton(
							context.getResources().getString(R.string.update),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									context.startService(updateIntent);
								}
							})
					.setNegativeButton(
							context.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// The editor is null when the caller passed none, and then
									// nothing is persisted.
									if (editor != null) {
										editor.putInt("first_login", 2);
										editor.commit();
									}
									dialog.dismiss();
								}
							});
			AlertDialog dialogupdate = alert.create();
			dialogupdate.show();
		}

	}

}
