package com.brirebex.musicclient.thread;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.brirebex.musicclient.cmcc.api.CrbtOpenCheckRsp;
import com.brirebex.musicclient.cmcc.api.MusicInfo;
import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.util.CMCCUtils;

import java.net.URLEncoder;
import java.util.List;

/**
 * Looks a song title up as a ring-back tone. The handler gets CMCCUtils.NOTOPEN with the open
 * check's reply when the service is not opened, GOTOBUYING with the matching songs, NOMATCH when
 * none match, and OTHERERROR with the reply when the check failed.
 */
public class GetCringInfoTask extends AsyncTask<String, Void, Void> {
	private final Context context;
	private final Handler handler;
	private final ProgressDialog dialog;

	public GetCringInfoTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getResources().getString(R.string.searchringinfo));
		dialog.setCancelable(true);
	}

	@Override
	protected void onPreExecute() {
		dialog.show();
	}

	@Override
	protected Void doInBackground(String... params) {
		Context app = context.getApplicationContext();
		CrbtOpenCheckRsp rsp = CMCCUtils.openCheck(app);
		if (rsp == null) {
			rsp = new CrbtOpenCheckRsp();
			rsp.setResMsg(context.getResources().getString(R.string.connect_error));
			handler.obtainMessage(CMCCUtils.OTHERERROR, rsp).sendToTarget();
		} else if ("100100".equals(rsp.getResCode())) {
			handler.obtainMessage(CMCCUtils.NOTOPEN, rsp).sendToTarget();
		} else if ("000000".equals(rsp.getResCode())) {
			List<MusicInfo> musics = null;
			try {
				musics = CMCCUtils.GetCringMusicList(app, URLEncoder.encode(params[0], "UTF-8"));
			} catch (Exception e) {
			}
			if (musics == null || musics.isEmpty()) {
				handler.sendEmptyMessage(CMCCUtils.NOMATCH);
			} else {
				handler.obtainMessage(CMCCUtils.GOTOBUYING, musics).sendToTarget();
			}
		} else {
			handler.obtainMessage(CMCCUtils.OTHERERROR, rsp).sendToTarget();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		dialog.dismiss();
	}
}
