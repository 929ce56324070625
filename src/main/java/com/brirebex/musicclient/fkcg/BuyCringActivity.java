/*
 * Lets the user look up and order a cring for the song passed in the intent's "music" extra.
 * onCreate binds the buttons, and then handleIntent runs GetCringInfo when the extra is present.
 * GetCringInfo refreshes the MusicInfo through CMCCUtils in the background and writes either the
 * song details and price or a failure text into the content view. The confirm button runs
 * BuyRingTask unless that failure text is showing; BuyRingTask orders by music id and toasts the
 * returned message. Both tasks share one ProgressDialog field, and MobclickAgent is told of resume
 * and pause.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.brirebex.musicclient.cmcc.api.MusicInfo;
import com.brirebex.musicclient.cmcc.api.Result;
import com.brirebex.musicclient.util.CMCCUtils;

public class BuyCringActivity extends Activity {
	private MusicInfo music;
	private TextView cringinfo;
    /**
     * Each task's constructor replaces this dialog, so it belongs to the task constructed last;
     * cancelling the dialog cancels that task.
     */
    private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buycring);
		// intiView must run after setContentView so the views exist, and before handleIntent so
		// that cringinfo is set before the info task writes to it.
		intiView();
		handleIntent();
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

	private void handleIntent() {
		Intent it = getIntent();
		if (it != null)
			music = (MusicInfo) it.getSerializableExtra("music");
		else
			music = null;
		if (music != null)
			new GetCringInfo().execute();
	}


	private void intiView() {
		cringinfo = (TextView) findViewById(R.id.content);
		findViewById(R.id.buycring_return).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.buycring_cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.buycring_ok).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						MobclickAgent.onEvent(BuyCringActivity.this, "buycring");
						buyCring();
					}
				});
	}

	protected void buyCring() {
		// The check compares the displayed text with the string GetCringInfo writes when the price
		// is empty, so the two literals must stay identical. If the info task never ran, this text
		// does not match and ordering proceeds.
		if("获取彩铃信息失败".equals(cringinfo.getText().toString())){
			Toast.makeText(getApplicationContext(), "暂无此歌曲的彩铃订购信息", Toast.LENGTH_SHORT).show();
		}else{
			new BuyRingTask().execute();
		}
	}
	
	class GetCringInfo extends AsyncTask<Void, Void, Void> {
		public GetCringInfo(){
			dialog = new ProgressDialog(BuyCringActivity.this);
			dialog.setTitle("彩铃信息");
			dialog.setMessage("正在获取彩铃购买信息");
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					GetCringInfo.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The field is replaced by the returned object; if that object is null, onPostExecute
			// leaves the text unchanged.
			music = CMCCUtils.GetCringPreListen(music, getApplicationContext());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (music != null){
				// An empty price is treated as no ordering info for this song.
				if(TextUtils.isEmpty(music.getPrice())){
					cringinfo.setText("获取彩铃信息失败");
				}else{
					cringinfo.setText("歌曲： " + music.getSongName()
							+ "\n歌手： " + music.getSingerName() + "\n\n尊敬的手机用户： \n"
							+ music.getMobile() + ",点击  '定制'  将该歌曲设为您的彩铃\n\n彩铃有效期： "
							+ music.getCrbtValidity() + "\n彩铃价格： "
							+ CMCCUtils.getPriceString(music.getPrice()));
				}
			}
		}

	}
	
	class BuyRingTask extends AsyncTask<Void, Void, Result> {
		public BuyRingTask(){
			dialog = new ProgressDialog(BuyCringActivity.this);
			dialog.setTitle("购买彩铃");
			dialog.setMessage("正在购买彩铃");
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					BuyRingTask.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected Result doInBackground(Void... params) {
			// The order uses the music id of the MusicInfo as refreshed by GetCringInfo.
			return CMCCUtils.OrderCring(getApplicationContext(), music.getMusicId());
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// The result message is shown as returned.
			Toast.makeText(getApplicationContext(), result.getResMsg(), Toast.LENGTH_SHORT)
			.show();
		}

	}
}
