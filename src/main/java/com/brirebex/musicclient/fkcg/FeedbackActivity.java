package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.brirebex.musicclient.api.WSError;
import com.brirebex.musicclient.api.util.Caller;
import com.brirebex.musicclient.util.DataUtil;
import com.brirebex.musicclient.util.Utils;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Feedback screen. It sends the text, an optional phone number and device details as one GET
 * request, then closes; a request that fails leaves it open.
 */
public class FeedbackActivity extends Activity implements OnClickListener {


	private Context context;

	private String send_text;
	private String send_phone;
	private EditText edit;
	private EditText edit_phone;
	private Button btn_sure;
	private DataUtil data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		initViews();
		EditText et = edit;
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		// Opens the soft keyboard 500 ms after creation, from the Timer's own thread, which then ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edit, 0);            
				timer.cancel();
			}
		}, 500);		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		context = this;
		edit = (EditText) findViewById(R.id.edit_idea);
		edit_phone = (EditText) findViewById(R.id.edit_idea_phone);
		data = new DataUtil(context);
		findViewById(R.id.feedback_return).setOnClickListener(this);
		btn_sure = (Button) findViewById(R.id.idea_sure);
		btn_sure.setOnClickListener(this);
	}

	
	protected void sendFeedback() {
		send_text = edit.getText().toString();
		send_phone = edit_phone.getText().toString();
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://music.service.example/statistic/feedback.php");
		buffer.append("?uuid=").append(data.getUserid());
		buffer.append("&versionId=").append(DoresoApp.getInstance().getVersion());
		// Spaces, newlines and carriage returns become commas, so "a b\nc" is sent as "a,b,c".
		// Other characters are URL-encoded.
		String feedbackText = send_text.replaceAll(" ", ",").replaceAll("\n", ",").replaceAll("\r", ",");
		buffer.append("&feedbackInfo=").append(URLEncoder.encode(feedbackText));
		buffer.append("&phone=").append(URLEncoder.encode(send_phone));
		buffer.append("&phone_type=").append(URLEncoder.encode(data.getModel()));
		// xcode is derived from the same user id that is sent as uuid.
		buffer.append("&xcode=").append(Utils.getXcode(data.getUserid()));
		// Sent off the main thread. Once it is sent the screen closes with thanks; when it fails the
		// screen stays, with the text, and says so.
		final String url = buffer.toString();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					Caller.doGet(url);
					return true;
				} catch (WSError e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean sent) {
				if (sent) {
					finish();
					Toast.makeText(context, getResources().getString(R.string.idea_result), Toast.LENGTH_SHORT).show();
				} else {
					btn_sure.setClickable(true);
					Toast.makeText(context, getResources().getString(R.string.net_connect_error), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-enabled on each resume, because sending disables it.
		btn_sure.setClickable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_return:
			finish();
			break;
		case R.id.idea_sure:
			// Empty feedback is never sent; only the hint toast shows.
			if (!TextUtils.isEmpty(edit.getText().toString())) {
				btn_sure.setClickable(false);
				sendFeedback();
			} else {
				Toast.makeText(context,context.getResources().getString(R.string.ideaedit),Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

}
