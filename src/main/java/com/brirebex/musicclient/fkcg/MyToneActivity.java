/*
 * Shows the user's ring-back tone box and lets them choose which tone is the default. onCreate
 * checks the carrier init status and only starts a GettoneBoxTask when it is INITOK. The two
 * background tasks report back by posting NOTOPEN, GETTONES, SETDEFAULT or OTHERERROR messages to
 * handler, which makes every UI change on the main thread. handler switches between the not-opened
 * panel and the list, which MytoneAdapter fills from the shared tones list. Tapping a row's action
 * starts SetDefaultCrbtTask, and a successful SETDEFAULT reply marks the tone at curTone as
 * default and rebuilds the adapter.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.brirebex.musicclient.cmcc.api.CrbtOpenCheckRsp;
import com.brirebex.musicclient.cmcc.api.Result;
import com.brirebex.musicclient.cmcc.api.ToneInfo;
import com.brirebex.musicclient.thread.OpenCringTask;
import com.brirebex.musicclient.services.InitService;
import com.brirebex.musicclient.util.CMCCUtils;

import java.util.ArrayList;
import java.util.List;

public class MyToneActivity extends Activity {
	/**
	 * What codes handler switches on; the tasks put them in Message.what.
	 */
	private static final int NOTOPEN = 0;
	private static final int GETTONES = 1;
	private static final int SETDEFAULT = 2;
	private static final int OPENOK = 3;
	private static final int OTHERERROR=4;

	/**
	 * Written by GettoneBoxTask on its background thread and read by handler; it is null after the
	 * box fetch threw.
	 */
	private List<ToneInfo> tones;

	private LinearLayout notopen;
	private ListView cringlist;
	private Button open;

	/**
	 * Shared by both tasks: each task's constructor replaces it, so only the latest task's dialog
	 * is reachable here.
	 */
	private ProgressDialog dialog;
	/**
	 * List index of the row whose set-default action was tapped last; SETDEFAULT uses it to decide
	 * which tone becomes default.
	 */
	private int curTone=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mytone);
		initView();
		// For any status other than INITOK, known statuses get their own toast and nothing is
		// loaded; a status matched by no case shows nothing.
		if(Doreso.CMCCINIT!=InitService.INITOK){
			switch(Doreso.CMCCINIT){
			case InitService.CMCCERROR:
				Toast.makeText(MyToneActivity.this, getResources().getString(R.string.notyidong), Toast.LENGTH_SHORT).show();
				break;
			case InitService.INITFAILURE:
				Toast.makeText(MyToneActivity.this, getResources().getString(R.string.yidonginitfail), Toast.LENGTH_SHORT).show();
				break;
			case InitService.UNKNOWNERROR:
				Toast.makeText(MyToneActivity.this, getResources().getString(R.string.yidongerror), Toast.LENGTH_SHORT).show();
				break;
			case InitService.NOSIMCARD:
				Toast.makeText(MyToneActivity.this, getResources().getString(R.string.pleasesetsim), Toast.LENGTH_SHORT).show();
				break;
			}
		}else{
			new GettoneBoxTask().execute();
		}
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
	private void initView() {
		notopen = (LinearLayout) findViewById(R.id.notopen);
		open = (Button) findViewById(R.id.opencring);
		cringlist = (ListView) findViewById(R.id.mytonelist);
		open.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				new OpenCringTask(MyToneActivity.this).execute();
			}
		});
	}

	/**
	 * A tone already marked default does nothing, and an empty id shows a toast instead of sending
	 * a request.
	 */
	private void setDefaultCring(String toneid,boolean isdefault) {
		if(!isdefault){
			if (TextUtils.isEmpty(toneid)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.notgetringid), Toast.LENGTH_SHORT).show();
			} else {
				new SetDefaultCrbtTask().execute(toneid);
			}
		}
	}

	class GettoneBoxTask extends AsyncTask<Void, Void, Void> {
		public GettoneBoxTask() {
			// Cancelling the dialog calls cancel(true), which sets isCancelled() so doInBackground
			// can skip posting its results.
			dialog = new ProgressDialog(MyToneActivity.this);
			dialog.setTitle(getResources().getString(R.string.myring));
			dialog.setMessage(getResources().getString(R.string.myringinfo));
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface arg0) {
					cancel(true);
				}
			});
		}

		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		protected Void doInBackground(Void... params) {
			CrbtOpenCheckRsp rsp = CMCCUtils.openCheck(getApplicationContext());
			// A check code of "100100" is taken as not opened and only shows the open panel; any
			// other code goes on to load the box.
			if ("100100".equals(rsp.getResCode()) && !isCancelled()) {// 没有开通所以直接返回
				handler.sendEmptyMessage(NOTOPEN);
			} else {// 如果已经开通则获取该用户的铃音盒
				if (!isCancelled()){
					try {
						tones = CMCCUtils.GetCrbtBox(getApplicationContext());
					} catch (Exception e) {
						// When the fetch throws, tones becomes null and GETTONES is still posted,
						// so the not-open panel is hidden but no adapter is set.
						dialog.dismiss();
						tones=null;
					}
					handler.sendEmptyMessage(GETTONES);
				}
				// A non-empty check code is also posted as OTHERERROR, so handler toasts the
				// response message.
				if(!TextUtils.isEmpty(rsp.getResCode())){
					Message msg=handler.obtainMessage();
					msg.what=OTHERERROR;
					msg.obj=rsp;
					handler.sendMessage(msg);
				}
			}
			return null;
		}

		
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// AsyncTask skips this after cancel, and by then the dialog's own cancel has already
			// closed it.
			dialog.dismiss();
		}
	}

	class SetDefaultCrbtTask extends AsyncTask<String, Void, Void> {
		public SetDefaultCrbtTask() {
			dialog = new ProgressDialog(MyToneActivity.this);
			dialog.setTitle(getResources().getString(R.string.setring));
			dialog.setMessage(getResources().getString(R.string.settingring));
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface arg0) {
					cancel(true);
				}
			});
		}

		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		protected Void doInBackground(String... params) {
			Result rsp = CMCCUtils.SetDefaultCring(getApplicationContext(),params[0]);
			// Unless cancelled, the reply goes to handler as SETDEFAULT; after a cancel, a
			// non-empty code is posted as OTHERERROR instead.
			if(!isCancelled()){
				Message msg=handler.obtainMessage();
				msg.obj=rsp;
				msg.what=SETDEFAULT;
				handler.sendMessage(msg);
			}else if(!TextUtils.isEmpty(rsp.getResCode())){
				Message msg=handler.obtainMessage();
				msg.what=OTHERERROR;
				msg.obj=rsp;
				handler.sendMessage(msg);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
		}
	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there even though the tasks post from background threads.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case NOTOPEN:
				notopen.setVisibility(View.VISIBLE);
				cringlist.setVisibility(View.GONE);
				break;
			case GETTONES:
				notopen.setVisibility(View.GONE);
				if (tones != null) {
					MytoneAdapter adapter=new MytoneAdapter(MyToneActivity.this, tones); 
					cringlist.setAdapter(adapter);
				}
				break;
			case SETDEFAULT:
				Result result = (Result) msg.obj;
				// On "000000" the flags are reset so that only the tone at curTone is default;
				// with four tones and curTone 2, index 2 becomes true and the rest false.
				if ("000000".equals(result.getResCode())) {
					for (ToneInfo tone : tones) {
						if(curTone==tones.indexOf(tone)){
							tone.setDefault(true);
						}else{
							tone.setDefault(false);
						}
					}
					// A new adapter is needed because MytoneAdapter copies the default flags when
					// it is constructed.
					MytoneAdapter adapter=new MytoneAdapter(getApplicationContext(), tones); 
					cringlist.setAdapter(adapter);
					
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.setringsucess), Toast.LENGTH_SHORT).show();
				} else {
					try {
						// Exceptions raised while showing the response message are swallowed.
						Toast.makeText(getApplicationContext(), result.getResMsg(), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {

					}
				}
				break;
			case OPENOK:
				// Reloads the box from the start, including the open check.
				new GettoneBoxTask().execute();
				break;
			case OTHERERROR:{
				Result r=(Result) msg.obj;
				Toast.makeText(getApplicationContext(), r.getResMsg(), Toast.LENGTH_SHORT).show();
			}
			}
		}
	};
	class MytoneAdapter extends BaseAdapter{
		private Context mContext;
		private List<ToneInfo> list;
		/**
		 * Copy of each tone's default flag made in the constructor; getView reads this copy, not
		 * the live ToneInfo flags.
		 */
		private List<Boolean> defaulttone;
		public MytoneAdapter(Context context,List<ToneInfo> infos) { 
		mContext = context; 
		list = infos;
		defaulttone =new ArrayList<Boolean>();
		int size=list.size();
		for(int i=0;i<size;i++){
			defaulttone.add(list.get(i).getDefault());
		}
		
		} 
		public int getCount() { 
			return list.size(); 
		}
		public Object getItem(int position) { 
			return list.get(position); 
		} 
		public long getItemId(int position) { 
			// Every row reports id 0.
			return 0; 
		} 
		public View getView(final int position, View convertView, ViewGroup parent) { 
			ViewHolder holder=null;
			// Rows are reused through a ViewHolder stored in the view's tag, which saves repeating
			// the findViewById lookups.
			if(convertView==null){
				holder=new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.cringlist_row, null); 
				holder.title=(TextView) convertView.findViewById(R.id.title);
				holder.date=(TextView) convertView.findViewById(R.id.artist);
				holder.setring=(TextView) convertView.findViewById(R.id.setcring);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.title.setText(list.get(position).getToneName()+"("+list.get(position).getSingerName()+")"); 
			holder.date.setText( getResources().getString(R.string.ringtime)+list.get(position).getToneValidDay());
			// The default row gets the current-ring label in magenta and every other row gets the
			// set label in white.
			if(defaulttone.get(position)){
				holder.setring.setText(getResources().getString(R.string.currentringname));
				holder.setring.setTextColor(0xffff00ff);
				holder.setring.setVisibility(View.VISIBLE);
			}else{
				holder.setring.setText(getResources().getString(R.string.setsongtoring));
				holder.setring.setTextColor(0xffffffff);
				holder.setring.setVisibility(View.VISIBLE);
			}
			holder.setring.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener is bound again on each getView so a reused row acts on its new
					// position. curTone is set after the task starts, but the reply is handled
					// later on the main thread, so it is already set by then.
					setDefaultCring(list.get(position).getToneID(), list.get(position).getDefault());
					curTone=position;
				}
			});
			return convertView; 
		} 
		class ViewHolder{
			TextView title;
			TextView date;
			TextView setring;
		}
		
	}
}
