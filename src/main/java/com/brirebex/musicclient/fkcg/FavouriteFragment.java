/*
 * Shows the "my music" screen: a login avatar and name, the count of completed downloads, a
 * favourites count, a top banner image, and rows that open other screens. onCreate builds the
 * rounded default avatar once. onCreateView inflates the layout, wires the click listeners and
 * loads the banner, first fetching its name and url through GetBannerName while name is still
 * empty. onResume redraws everything that depends on Doreso.Login_sort: an empty value shows the
 * default avatar and a login prompt, and any other value shows the user's image, name and
 * favourite count. onClick sends each tap to an activity, a toast or the logout dialog.
 */
package com.brirebex.musicclient.fkcg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirebex.musicclient.api.Banner;
import com.brirebex.musicclient.api.WSError;
import com.brirebex.musicclient.api.util.Caller;
import com.brirebex.musicclient.api.util.LoadImg;
import com.brirebex.musicclient.services.InitService;
import com.brirebex.musicclient.util.Logger;
import com.brirebex.musicclient.util.ShareUtil;
import com.brirebex.musicclient.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteFragment extends Fragment implements OnClickListener  {

	private View view;
	private LinearLayout linear_fav;
	private LinearLayout linear_downloaded;
	private LinearLayout linear_myring;
	private TextView text_favnum;
	private TextView text_downloadednum;
	private Context context;
	/**
	 * Rounded default avatar, built once in onCreate and reused each time no user is logged in,
	 * both when the view is created and on resume.
	 */
	private Bitmap bitmap;
	private ImageView login_img;
	private Button btn_login;
	private TextView login_text;
	private ImageView login_top;
	private TextView text_ringnum;
	/**
	 * Stays empty until GetBannerName fills it. While it is empty, the top banner still has to be
	 * fetched.
	 */
	private String name = "";
	/**
	 * Banner image url, written together with name by GetBannerName and read only once name is
	 * non-empty.
	 */
	private String url;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// The cast assumes the man_default resource resolves to a BitmapDrawable.
		bitmap = ((BitmapDrawable) Utils.getDrawable(R.drawable.man_default,
				context)).getBitmap();
		bitmap=Utils.getRoundedCornerBitmap(bitmap);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		view = inflater.inflate(R.layout.mymusic,container, false);
		
		login_img=(ImageView) view.findViewById(R.id.login_img);
		login_img.setBackgroundDrawable(new BitmapDrawable(bitmap));		
		
		btn_login=(Button) view.findViewById(R.id.mymusic_loginout);
		login_text=(TextView)view.findViewById(R.id.login_text);		
		
		login_top=(ImageView)view.findViewById(R.id.login_top);
		login_top.setBackgroundDrawable(Utils.getDrawable(R.drawable.login_bottom, context));
		
		view.findViewById(R.id.favourite_framebg).setBackgroundDrawable(Utils.getDrawable(R.drawable.login_list_bg, context));
		
		linear_fav =(LinearLayout) view.findViewById(R.id.mymusic_linear_favourite);
		linear_downloaded =(LinearLayout) view.findViewById(R.id.mymusic_linear_downloaded);
		linear_myring =(LinearLayout) view.findViewById(R.id.mymusic_linear_myring);
		// When Doreso.isCH is false the ring row is hidden and gets no listener, so the
		// mymusic_linear_myring case in onClick can only be reached when it is true.
		if(Doreso.isCH){
			linear_myring.setOnClickListener(this);
		}
		else{
			linear_myring.setVisibility(View.GONE);
		}
		text_favnum = (TextView) view.findViewById(R.id.mymusic_text_fav_num);
		text_downloadednum = (TextView) view.findViewById(R.id.mymusic_text_downloadnum);
		login_img.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		linear_fav.setOnClickListener(this);
		linear_downloaded.setOnClickListener(this);
		// If the fragment instance outlives its view, name is already filled, so a recreated view
		// loads the banner image directly without fetching the banner info again.
		if(TextUtils.isEmpty(name)){
			new GetBannerName().execute();
		}else{
			new LoadImg(login_top, url, name, false).execute();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recounted on every resume, so the number is current after coming back from
		// MyDownloadActivity.
		int num = DoresoApp.getInstance().getDownloadManager().getCompletedDownloads().size();
		text_downloadednum.setText(num+"");

		// Throughout this class an empty Doreso.Login_sort means logged out. GetFavNum runs again
		// on every resume while logged in.
		if(!TextUtils.isEmpty(Doreso.Login_sort)){
			new LoadImg(login_img, Doreso.Login_url, Doreso.Login_uid, true).execute();
			login_text.setText(Doreso.Login_name);
			new GetFavNum().execute();
		}else{
			login_img.setBackgroundDrawable(new BitmapDrawable(bitmap));
			login_text.setText(getResources().getString(R.string.click_login));
		}
		
		if (TextUtils.isEmpty(Doreso.Login_sort)) {
			btn_login.setBackgroundResource(R.drawable.login_sel);
		} else {
			btn_login.setBackgroundResource(R.drawable.btn_login_sel);
		}
	}

	@Override
	public void onClick(View v) {
		// Branches that only show a toast or a dialog leave intent null, and only a non-null
		// intent is started after the switch.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.mymusic_loginout:
			if (TextUtils.isEmpty(Doreso.Login_sort)) {
				intent=new Intent(context,LoginActivity.class);
				intent.putExtra("from", "main");
			}else{
				showDialog();
			}
			break;
		case R.id.mymusic_linear_downloaded:
			intent = new Intent(context, MyDownloadActivity.class);
			break;
		case R.id.mymusic_linear_favourite:
			// Favourites need both a login and a network connection, while the downloads row opens
			// with neither.
			if (TextUtils.isEmpty(Doreso.Login_sort)) {
				Utils.show(context, getResources().getString(R.string.please_login));
			} else {
				if (Utils.isNetworkEnable(context)) {
					intent = new Intent(context, MyLoveActivity.class);
				} else {
					Utils.show(context, getResources().getString(R.string.connect_error));
				}
			}
			break;
		case R.id.mymusic_linear_myring:
			if (Utils.isNetworkEnable(context)) {
				// Only CMCCINIT 0 opens MyToneActivity. Any other value shows InitService's reason.
				if (Doreso.CMCCINIT == InitService.INITOK) {
					intent = new Intent(context, MyToneActivity.class);
				} else if (Doreso.CMCCINIT == InitService.INITFAILURE) {
					Utils.show(context, "移动能力调用初始化失败\n"+ "请退出重试");
					intent =null;
				} else if (Doreso.CMCCINIT == InitService.CMCCERROR) {
					Utils.show(context, "非中国移动用户");
					intent =null;
				} else if (Doreso.CMCCINIT == InitService.NOSIMCARD) {
					Utils.show(context, "请插入SIM卡");
					intent =null;
				} else if (Doreso.CMCCINIT == InitService.UNKNOWNERROR) {
					Utils.show(context, "移动能力调用未知错误");
					intent =null;
				} else {
					Utils.show(context, "移动能力调用初始化失败\n"+ "请退出重试");
				}
			} else {
				Utils.show(context, getResources().getString(R.string.connect_error));
			}
			break;
		// While logged in, tapping the avatar does nothing. Logging out is only possible through
		// the login button.
		case R.id.login_img:
			if (TextUtils.isEmpty(Doreso.Login_sort)) {
				intent=new Intent(context,LoginActivity.class);
				intent.putExtra("from", "main");
			}
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}

	}

	/**
	 * The positive button has a null listener, so it only closes the dialog. The negative button
	 * carries the confirming action.
	 */
	private void showDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(R.string.text_toast))
				.setMessage(getResources().getString(R.string.sure_exit))
				.setCancelable(true)
				.setPositiveButton(getResources().getString(R.string.dismiss),
						null)
				.setNegativeButton(
						getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ShareUtil.clear(context,Doreso.Login_sort);
								ShareUtil.clear(context,"LOGIN");
								// onResume is called directly so the avatar, name and button are
								// redrawn from the current Doreso.Login_sort without leaving the
								// screen.
								onResume();
							}
						}).show();
	}

	/**
	 * Requests the user's basic info, keyed by Doreso.Login_uid and Doreso.Login_sort, and shows
	 * its favor_num field in text_favnum.
	 */
	class GetFavNum extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			Logger.e("sort",Doreso.Login_sort);
			StringBuffer sb=new StringBuffer("http://music.service.example/app/user/basic?");
			sb.append("ouid="+Doreso.Login_uid+"&from="+Doreso.Login_sort);
			// A WSError leaves result empty, so onPostExecute changes nothing and the previous
			// count stays on screen.
			String result="";
			try {
				result=Caller.doGet(sb.toString());
			} catch (WSError e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!TextUtils.isEmpty(result)){
				try{
					JSONObject json=new JSONObject(result);
					String num=json.getString("favor_num");
					text_favnum.setText(num);
				}catch(Exception e){
					e.printStackTrace();
					text_favnum.setText("");
				}
				
			}
		}
		
	}

	/**
	 * Fetches the user banner info in the background, stores its name and url in the fragment's
	 * fields, then starts the image load. If the request or the parse fails, name stays empty and
	 * no image is loaded.
	 */
	class GetBannerName extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			String result = "";
			try {
				result = Caller.doGet("http://www.service.example/app/view/pic_info?type=user");
			} catch (WSError e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject json = new JSONObject(result);
					Banner banner = new Banner();
					banner.setName(json);
					banner.setUrl(json);
					name = banner.getName();
					url = banner.getUrl();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The same emptiness test as in onCreateView, so a failed fetch is tried again the
			// next time the view is created.
			if (!TextUtils.isEmpty(name)) {
				new LoadImg(login_top, url, name, false).execute();
			}
		}

	}

}
