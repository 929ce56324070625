/*
 * Shows up to six recommended artists for the current track in a fixed grid of six slots, using a
 * remote recommendation request. onCreate reads the track from the fragment arguments and derives
 * a key from at most the first 32 characters of its URL. loadData recomputes that key and starts a
 * LoadListTask only when the key differs from the one last requested. The task fetches JSON on a
 * background thread and parses it into Artist objects. setView then fills the slots, hides unused
 * ones and forwards slot clicks to the host activity's OnRecommendClickListener; it relies on the
 * slot lists that onCreateView fills.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirebex.musicclient.api.Artist;
import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.WSError;
import com.brirebex.musicclient.api.impl.ArtistFunctions;
import com.brirebex.musicclient.api.impl.MusicHunterGet2ApiImpl;
import com.brirebex.musicclient.api.util.Caller;
import com.brirebex.musicclient.interfaces.OnRecommendClickListener;
import com.brirebex.musicclient.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ArtistRecommendFragment extends BaseFragment {

	private OnRecommendClickListener mListener;
	/**
	 * oldMd5 is the key of the last request started, and newMd5 is the key of the current track;
	 * loadData compares them to decide whether to fetch.
	 */
	private String oldMd5 = "";
	private String newMd5 = "";
	private MusicTrack track;
	/**
	 * Slot layout ids; this length caps how many artists setView shows, and the request asks for
	 * the same count through rec_num=6.
	 */
	private static final int[] idx = new int[] {
			R.id.artist1, R.id.artist2,
			R.id.artist3,R.id.artist4,R.id.artist5,R.id.artist6 
	};
	private ArrayList<LinearLayout>layouts;
	private ArrayList<ImageView>covers;
	private ArrayList<TextView> singers;
	/**
	 * Last parsed result, written on the UI thread in onPostExecute.
	 */
	private Artist[]artists;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// A "track" argument is required here. The key is the URL cut to 32 characters: a
		// 40-character URL keeps its first 32, while a 20-character URL is used whole.
		track = (MusicTrack) getArguments().getSerializable("track");
		if(!TextUtils.isEmpty(track.getUrl()))
			if(track.getUrl().length()>32) 
				newMd5= track.getUrl().substring(0, 32);
				else newMd5=track.getUrl();

		// getView fills these lists in slot order, so index i in each list refers to the same
		// slot.
		layouts = new ArrayList<LinearLayout>();
		covers = new ArrayList<ImageView>();
		singers = new ArrayList<TextView>();	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return getView(inflater);
	}


	@Override
	public void onPause() {
		super.onPause();
		 
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the listener, the cast exception is swallowed and
            // mListener stays null, so slot clicks do nothing.
            mListener = (OnRecommendClickListener) activity;
        } catch (Exception e) {
        	
        }
    }
	
	private View getView(LayoutInflater inflater) {
		// Each slot id gives a layout, and its cover and name views are looked up inside that
		// layout.
		View view = inflater.inflate(R.layout.artistrecommend, null);
		for(int i=0;i<idx.length;i++){
			LinearLayout layout = (LinearLayout) view.findViewById(idx[i]);
			ImageView cover = (ImageView) layout.findViewById(R.id.artist_cover);
			TextView singer = (TextView) layout.findViewById(R.id.artist_name);
			covers.add(cover);
			singers.add(singer);
			layouts.add(layout);
		}
		return view;
	}

	@Override
	public void loadData(MusicTrack track) {
	  try{
		// The stored track is replaced only when the URL differs. The key is then rebuilt from the
		// stored track, and an empty URL sets it to "". Any exception in this method is swallowed,
		// so no load starts.
		if(!track.getUrl().equals(this.track.getUrl())) this.track = track;
		if(!TextUtils.isEmpty(this.track.getUrl()))
			if(this.track.getUrl().length()>32) 
				newMd5= this.track.getUrl().substring(0, 32);
				else newMd5=this.track.getUrl();
		else newMd5 = "";
		
		// Repeated calls for the same key do not refetch. oldMd5 is updated as soon as the task
		// starts, not when it finishes.
		if(!newMd5.equals(oldMd5)){
			loadArtistRecommend();
			oldMd5 = newMd5;
		}
	}catch(Exception e){
		
	}	
		
	}

	private void loadArtistRecommend() {
		new LoadListTask().execute();
	}

	class LoadListTask extends AsyncTask<Void, String, String> {
		// 后台线程
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String jsonString = "";
			// rec_input is the user id and the track key joined by a colon.
			StringBuffer url = new StringBuffer("http://music.app-service.example/musicRec/recArtist.php?rec_input=");
			url.append(Utils.getUserid(getActivity())+":"+newMd5);
			url.append("&rec_num=6");
			try {
				// A WSError leaves jsonString empty, which onPostExecute treats as no result and
				// hides all slots.
				jsonString = Caller.doGet(url.toString());
			} catch (WSError e) {
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(TextUtils.isEmpty(result)){
				setView(null);
			}else{
			 try {
				// The response goes through Utils.UnicodeToGB2312 before it is parsed as a JSON
				// array; a parse failure hides every slot.
				JSONArray jsonarray = new JSONArray(Utils.UnicodeToGB2312(result));
				artists = ArtistFunctions.getArtist(jsonarray);
			    setView(artists);
			    
			} catch (JSONException e) {
				e.printStackTrace();
				setView(null);
			}
			}
		}

	}	
	
	private void setView(Artist[] artists){
		
		int size = layouts.size();
		// A null result hides every slot.
		if(artists==null){
			for (int i = 0 ; i <size;i++){
				layouts.get(i).setVisibility(View.GONE);
			}
			return;
		}
		// Shows min(count, 6) artists. With 4 artists, slots 0 to 3 are filled and made visible,
		// and the loop below hides slots 4 and 5.
		int lenght = Math.min(artists.length, idx.length);
		
		for (int i = 0 ; i <lenght;i++){
			// Final copies let each click listener report its own slot's artist.
			final String artistname = artists[i].getName() ;
			final int artistid = artists[i].getId();
			// The cover loads through the app's shared FinalBitmap from a URL built from the
			// artist name.
			DoresoApp.getInstance().getFinalBitmap().display(
					covers.get(i),
					MusicHunterGet2ApiImpl
							.buildArtistImageUrl(artistname));
			singers.get(i).setText(artistname);
			layouts.get(i).setVisibility(View.VISIBLE);
			try{
			layouts.get(i).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(mListener!= null){
					mListener.OnRecommendClick(artistname, artistid);}
					
				}
				
			});
			}catch(Exception e){}
		}
		int n = size - lenght;
		
		if(n>0){
			for(int i = lenght; i<size;i++){
				layouts.get(i).setVisibility(View.GONE);
			}
		}
	}
	
}
