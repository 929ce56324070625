/*
 * Shows the logged-in user's favourite tracks fetched from a web service. initViews starts
 * GetTracksAsync, which builds a GET URL from Doreso.Login_uid and Doreso.Login_sort in the
 * background and returns the raw response, or an empty string on WSError. onPostExecute runs on
 * the main thread: a response containing the server's no-favourites text shows a message;
 * otherwise the JSON array is parsed into tracks, and the list gets its header and adapter.
 * Tapping a row opens SingleResultActivity for that track.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.brirebex.musicclient.adapter.MyLoveNetAdapter;
import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.WSError;
import com.brirebex.musicclient.api.impl.MusicTrackFunctions;
import com.brirebex.musicclient.api.util.Caller;
import com.brirebex.musicclient.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyLoveActivity extends Activity {

	private ListView listview;
	private View headview;
	private Context context;
	private MyLoveNetAdapter adapter;
	private List<MusicTrack> tracks;
	private LinearLayout linear_progress;
	private TextView text_noresult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mylove);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		context = getApplicationContext();
		headview = getLayoutInflater().inflate(R.layout.headview_mylove_title, null);
		listview = (ListView) findViewById(R.id.mylove_listview);
		linear_progress = (LinearLayout) findViewById(R.id.linear_progress);
		text_noresult = (TextView) findViewById(R.id.mylove_text_noresult);
		new GetTracksAsync().execute();
		// Clicks can only reach track rows once onPostExecute has attached the adapter, so tracks
		// is set before any row tap.
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Position 0 is the list header
				if (position > 0)
					SingleResultActivity.launch(MyLoveActivity.this, tracks.get(position - 1), 2, 1);
			}
		});
	}

	private class GetTracksAsync extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			// The query carries the user id and the login source as two parameters.
			StringBuffer favout = new StringBuffer();
			favout.append("http://music.service.example/user/get_user_favor.php?ouid=");
			favout.append(Doreso.Login_uid + "&from=");
			favout.append(Doreso.Login_sort);
			String json = "";
			try {
				json = Caller.doGet(favout.toString());
			} catch (WSError e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);
			// An empty or failed response lacks the marker, so it goes to parsing, where the
			// JSONException sets tracks to null and only the progress view is hidden.
			if (json.contains("this user favor nothing")) {
				text_noresult.setText(getResources().getString(R.string.nofavhistory));
				linear_progress.setVisibility(View.GONE);
			} else {
				try {
					JSONArray jr = new JSONArray(json);
					tracks = Utils.getList(MusicTrackFunctions.getTracks(jr));
				} catch (JSONException e) {
					tracks = null;
					e.printStackTrace();
				}

				if (tracks != null) {
					adapter = new MyLoveNetAdapter(MyLoveActivity.this, tracks);
					// The header is added before setAdapter because older ListView releases reject
					// addHeaderView after an adapter is set.
					listview.addHeaderView(headview);
					listview.setAdapter(adapter);
				}
				linear_progress.setVisibility(View.GONE);
			}
		}
	}
}
