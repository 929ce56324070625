/*
 * Opens the ring-back service in the background behind a cancelable progress dialog: the dialog
 * shows before CMCCUtils.OpenCring runs, and onPostExecute dismisses it and toasts the reply's
 * message.
 */
package com.brirebex.musicclient.thread;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brirebex.musicclient.cmcc.api.Result;
import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.util.CMCCUtils;

/**
 * Opens the ring-back service for the SIM's user and shows the service's answer.
 */
public class OpenCringTask extends AsyncTask<Void, Void, Result> {
	private final Context context;
	private final ProgressDialog dialog;

		public OpenCringTask(Context context) {
			this.context = context;
			dialog = new ProgressDialog(context);
			dialog.setTitle(context.getResources().getString(R.string.startring));
			dialog.setMessage(context.getResources().getString(R.string.startingring));
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface arg0) {
					// Cancelling the dialog cancels the task with interruption; AsyncTask then
					// calls onCancelled rather than onPostExecute, so no toast appears.
					cancel(true);
				}
			});
		}

		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		protected Result doInBackground(Void... params) {
			Result result = CMCCUtils.OpenCring(context.getApplicationContext());
			return result;
		}

		
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// A null result shows no toast; the dialog is dismissed either way.
			if(result!=null){
				Toast.makeText(context, result.getResMsg(), Toast.LENGTH_SHORT).show();
				}
			}
}
