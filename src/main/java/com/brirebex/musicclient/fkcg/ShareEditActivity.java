/*
 * Lets the user edit a prefilled message about one track and post it through one of several share
 * classes. initviews reads the MusicTrack from the launching intent, fills the labels, cover image
 * and editable text, and caps the text at EDITSIZE characters. onCreate then derives the image
 * path from the track URL, which is why it must run after initviews. Each button click checks the
 * network and passes the text and image path to the matching share class. A result with request
 * and result code 2 carries an OAuthV2 token, which onActivityResult stores in the static
 * TencentShare.oauth2 before TencentSend posts the text on a background thread.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.umeng.analytics.MobclickAgent;
import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.impl.MusicHunterGet2ApiImpl;
import com.brirebex.musicclient.share.RenRen;
import com.brirebex.musicclient.share.SinaWeibo;
import com.brirebex.musicclient.share.TencentShare;
import com.brirebex.musicclient.share.Wechat;
import com.brirebex.musicclient.util.Logger;
import com.brirebex.musicclient.util.ShareUtil;
import com.brirebex.musicclient.util.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareEditActivity extends Activity implements View.OnClickListener {
	/**
	 * Image path given to every share class; set in onCreate and replaced in onClick when the
	 * cached file is missing.
	 */
	private String path="";
	private Context context;
	private TextView text_singername,text_songname;
	private ImageView image;
	private EditText edit_content;
	private MusicTrack track;
	/**
	 * Character cap enforced by the text watcher in initviews.
	 */
	private static final int EDITSIZE=140;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shareedit);
		initviews();
		// The first 16 characters of the track URL name the cached image file; a URL shorter than
		// that makes substring throw here.
		path = Environment.getExternalStorageDirectory().toString()+"/Doreso/image/_38_38"+track.getUrl().substring(0, 16)+".0";
	    file = new File(path);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session start, paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private LinearLayout linear_cn,linear_en; 
	private void initviews() {
		context=this;
		// The intent must carry a MusicTrack under the key track; every later use of track,
		// including the path built in onCreate, depends on it.
		track = (MusicTrack) getIntent().getSerializableExtra("track");

		text_singername=(TextView) findViewById(R.id.share_text_singername);
		text_songname=(TextView) findViewById(R.id.share_text_songname);
		// Empty or null names show the literal unknown in the labels, while the prefilled message
		// below uses the raw values.
		if (!TextUtils.isEmpty(track.getArtistName())) {
			text_singername.setText(track.getArtistName());
		}else {
			text_singername.setText("unknown");
		}
		if (!TextUtils.isEmpty(track.getTitle())) {
			text_songname.setText(track.getTitle());
		}else {
			text_songname.setText("unknown");
		}
		findViewById(R.id.shareedit_sina).setOnClickListener(this);
		findViewById(R.id.shareedit_wechat).setOnClickListener(this);
		findViewById(R.id.shareedit_tencent).setOnClickListener(this);
		findViewById(R.id.shareedit_renren).setOnClickListener(this);
		findViewById(R.id.share_edit_return).setOnClickListener(this);
		findViewById(R.id.shareedit_facebook).setOnClickListener(this);
		findViewById(R.id.shareedit_twitter).setOnClickListener(this);
		image=(ImageView) findViewById(R.id.shareedit_img);
		image.setFocusableInTouchMode(true);
		edit_content=(EditText) findViewById(R.id.shareedit_edittext);	
		// Shows the small cover derived from the track URL through the app's shared FinalBitmap
		// loader.
		DoresoApp.getInstance().getFinalBitmap().display(image, MusicHunterGet2ApiImpl.buildSmallImageUrl(track.getUrl()));
		// The prefill is three string resources around the artist and title, and the user can edit
		// it before sharing.
		edit_content.setText(getResources().getString(R.string.shareedit_content1)+
				track.getArtistName()+" "+getResources().getString(R.string.shareedit_content2)
				+track.getTitle()+getResources().getString(R.string.shareedit_content3));
		// Limit the text to EDITSIZE characters by removing input past the limit
		edit_content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the latest text so afterTextChanged can check its length.
				temp= s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int lastnum=EDITSIZE-s.length();
				selectionStart = edit_content.getSelectionStart();
				selectionEnd = edit_content.getSelectionEnd();
				// Example: with 140 characters and the cursor after the last one, typing a letter
				// gives 141, so the character before the cursor, the one just typed, is removed
				// and the length is back to 140.
				if(temp.length()>EDITSIZE){
					s.delete(selectionStart-1, selectionEnd);
					int tempSelection = selectionStart;
					// setText moves the cursor. The delete above ran this watcher again, which
					// read the cursor after the delete into selectionStart, so that is put back.
					edit_content.setText(s);
					edit_content.setSelection(tempSelection);
				}
				
			}
		});
		
		// Only the cn layout is made visible here.
		linear_cn=(LinearLayout) findViewById(R.id.share_linear_cn);
		linear_cn.setVisibility(LinearLayout.VISIBLE);

	}
	
	/**
	 * Points at the path computed in onCreate and is not reassigned when onClick swaps path, so
	 * each click tests the original file again.
	 */
	private File file;
	
	
	@Override
	public void onClick(View v) {
		// Read once per click, so every share sends what is in the box at that moment.
		String content=edit_content.getText().toString();
		// The static Doreso flags are set on every click, including the return button, before the
		// branch.
		Doreso.SHARE=true;
		Doreso.ABOUT=false;
		// When the cached cover is missing, path becomes what Utils.getBitmapPath returns for the
		// decoded list_item_bg drawable under the name share_default, so the share classes still
		// get an image path.
		if (!file.exists()) {
			path=Utils.getBitmapPath(getApplicationContext(), 
					BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.list_item_bg)),
					"share_default");
		}
		// The facebook and twitter buttons have listeners but fall to default, so a click on them
		// only runs the steps above.
		switch (v.getId()) {
		case R.id.share_edit_return:
			finish();
			break;
		case R.id.shareedit_wechat:			
			// Each share branch logs an analytics event, then shares only when
			// Utils.isNetworkEnable reports a connection, otherwise shows the connect_error
			// message.
			MobclickAgent.onEvent(this, "wechat");
			if (Utils.isNetworkEnable(context)) {
				Wechat wechatShare=new Wechat(getApplicationContext(), Utils.getBitmapFromSd(path));
				Logger.e("path", path);
				// The link sent appends the track URL as the md5 query value.
				String playurl="http://share.example/data/get_share_url.php?md5="+track.getUrl();
				wechatShare.shareWeathat(playurl,track.getTitle(),track.getArtistName());	
			}else {
				Utils.show(context, getResources().getString(R.string.connect_error));
			}			
			break;
		case R.id.shareedit_sina:
			MobclickAgent.onEvent(this, "sina");
			if (Utils.isNetworkEnable(context)) {
				SinaWeibo sina=new SinaWeibo(context, path, content, null, false);
				sina.oauth();	
			}else {
				Utils.show(context, getResources().getString(R.string.connect_error));
			}			
			break;
		case R.id.shareedit_renren:
			MobclickAgent.onEvent(this, "renren");
			if(Utils.isNetworkEnable(context)){
				RenRen renren = new RenRen(context, path, content, null, false);
			    renren.oauth();
			}else {
				 Utils.show(context, getResources().getString(R.string.connect_error));
			}
			break;
		case R.id.shareedit_tencent:
			MobclickAgent.onEvent(this, "tencent");
			if (Utils.isNetworkEnable(context)) {
				TencentShare qq =new TencentShare(context);
				// onActivityResult posts the text once a result with request and result code 2
				// arrives.
				qq.tencentOauth(content, path);
			}else {
				Utils.show(context, getResources().getString(R.string.connect_error));
			}
			
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Intent inten=data;
		// Only request code 2 together with result code 2 is handled; any other result is ignored.
		if (requestCode==2&&resultCode==2) {
			// Stored in the static field because TencentSend reads the token from there on its
			// background thread.
			TencentShare.oauth2 = (OAuthV2) inten.getExtras().getSerializable("oauth");
			try {
				ShareUtil.Tencent_save(context, TencentShare.oauth2);
				String content=edit_content.getText().toString();
				// The text is read again at send time; the activity finishes right after starting
				// the task, and the task's toasts use the stored context.
				new TencentSend().execute(content);	
				Toast.makeText(context, getResources().getString(R.string.unidentify_send), Toast.LENGTH_SHORT).show();	
				finish();
			} 
		    catch (Exception e) 
			{
				// Any failure while reading or saving the token is printed and the activity stays
				// open.
				e.printStackTrace();
			}			
		}
	}
	/**
	 * Posts the text and the image at `path`. If addPic throws, `re` stays empty, JSONObject
	 * rejects it, and the failure toast appears.
	 */
	class TencentSend extends AsyncTask<String, Void, Void> 
	{
		String re="";
		@Override
		protected Void doInBackground(String... params) 
		{
			TAPI send=new TAPI("2.a");
			try
			{
				// Arguments are the token, the response format json, the message, an empty string
				// and the image path; the raw response text is kept for onPostExecute.
				re=send.addPic(TencentShare.oauth2, "json", params[0], "", path);	
				
			} catch (Exception e) 
			
			{
				e.printStackTrace();
			}
			
			// Runs whether or not addPic threw, so the connection is released either way.
			send.shutdownConnection();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			try {
				JSONObject json=new JSONObject(re);
				// A ret of 0 counts as success; any other value, or a missing ret key, which also
				// throws JSONException, shows the failure toast.
				int retult=json.getInt("ret");
				if (retult==0) {
					Toast.makeText(context, context.getResources().getString(R.string.share_success),
							Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(context, context.getResources().getString(R.string.share_nosuccess),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, context.getResources().getString(R.string.share_nosuccess),
						Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}	
	
}
