/*
 * Runs the now-playing screen for one track. It holds a three-page pager (artist info, album
 * cover, recommendations), a seekbar, a playlist list and a scrolling lyrics view. onCreate
 * registers this screen's PlayerEngineListener with the app singleton. onResume then loads the
 * playlist named by the launch intent, opens it in the player engine and reloads the views for the
 * current track. Engine callbacks drive the seekbar, the loading overlay and lyric scrolling.
 * Lyric files are read from external storage or fetched by GetLyricTask, and the ring-purchase
 * tasks report back through cr_handler.
 */
package com.brirebex.musicclient.fkcg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.brirebex.musicclient.adapter.CringListAdapter;
import com.brirebex.musicclient.adapter.FragmentAdapter;
import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.Playlist;
import com.brirebex.musicclient.api.PlaylistEntry;
import com.brirebex.musicclient.cmcc.api.CrbtOpenCheckRsp;
import com.brirebex.musicclient.cmcc.api.MusicInfo;
import com.brirebex.musicclient.interfaces.OnAlbumCoverClickListener;
import com.brirebex.musicclient.interfaces.OnHotClickListener;
import com.brirebex.musicclient.interfaces.OnRecommendClickListener;
import com.brirebex.musicclient.interfaces.OnSeekbarChangeListener;
import com.brirebex.musicclient.interfaces.OnThumbClickListener;
import com.brirebex.musicclient.interfaces.OnTimeRefreshListener;
import com.brirebex.musicclient.lyric.ScrollLrcView;
import com.brirebex.musicclient.media.PlayerEngine;
import com.brirebex.musicclient.media.PlayerEngineListener;
import com.brirebex.musicclient.thread.GetCringInfoTask;
import com.brirebex.musicclient.thread.GudgeDownloadTask;
import com.brirebex.musicclient.thread.OpenCringTask;
import com.brirebex.musicclient.services.InitService;
import com.brirebex.musicclient.util.CMCCUtils;
import com.brirebex.musicclient.util.Logger;
import com.brirebex.musicclient.util.Utils;
import com.brirebex.musicclient.util.download.DownloadManager;
import com.brirebex.musicclient.util.download.DownloadObserver;
import com.brirebex.musicclient.widget.MySeekbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles its own buttons and playlist rows, callbacks from the pager fragments and the seekbar
 * thumb, and download-manager changes that may alter the native playlist.
 */
public class SingleResultActivity extends FragmentActivity implements OnClickListener, OnItemClickListener,
		OnAlbumCoverClickListener, OnHotClickListener, OnRecommendClickListener, OnThumbClickListener,
        DownloadObserver {

	/**
	 * Pager page indices; they must match the order in which getAdapter adds the fragments.
	 */
	private static final int ITEM_SINGER = 0;
	private static final int ITEM_COVER = 1;
	private static final int ITEM_RECOMMEND = 2;
    /**
     * mHandler message codes: UPDATE_LRC scrolls lyrics to the engine position, UPDATE_LRC_AUTO
     * scrolls to the time in arg1, and UPDATE_PLAYLIST rebinds the native playlist.
     */
    private static final int UPDATE_LRC = 3;
    private static final int UPDATE_LRC_AUTO = 4;
    private static final int UPDATE_PLAYLIST = 5;

	/**
	 * Static, so one listener is shared by every instance and outlives them; each progress tick
	 * passes it the formatted current time.
	 */
	private static OnTimeRefreshListener mListener;

	private RadioButton rb_artistinfo;
	private RadioButton rb_cover;
	private RadioButton rb_recommend;
	private Button single_more;
	private Button single_playlist;
	private Button single_next;

	private TextView title;
	private TextView artist;

	private MySeekbar seekbar;
	private FrameLayout trackinfolayout;
	private LinearLayout loadingwindow;

	private ViewPager viewpager;
	private FragmentAdapter adapter;

	private ListView playlist;
	private ListView cringlist;
	private PlayListAdapter playlistadapter;
	private PopupWindow moreinfo;
	private PopupWindow cringlistWindow;
	private AlertDialog.Builder openDialog;

	private MusicTrack track;
	private Playlist mPlaylist;
	/**
	 * Last duration read from the engine on a progress tick; it scales buffering percent and drag
	 * positions, and stays 0 until the first tick.
	 */
	private long mDuration;

	/**
	 * Static so the playlist choice survives between launches; leaving the screen writes it back
	 * to Doreso.DEFAULT.
	 */
	private static int curPlaylist = Doreso.DEFAULT;
	/**
	 * Set by launch and cleared in onPause, so only the first onResume after a launch switches to
	 * the cover page and reloads lyrics.
	 */
	private static boolean newTrack = false;
	private int curPosition;
	private Button btn_trans;

	// for lyric
	private File lyr = null;
    /**
     * Seek target computed while the user drags; -1 until the first drag while playing.
     */
    private int barOverride = -1;
    /**
     * mLrcReady means the lyric file parsed; mScrollLrcReady means the view was updated after
     * setup. Scrolling happens only when both are true.
     */
    private boolean mLrcReady = false;
    private boolean mScrollLrcReady = false;
    
    /**
     * True while the thumb is held, so progress ticks do not move the bar under the user's finger.
     */
    private boolean barTouch = false;
    /**
     * Gates the AutoRefreshLrcTask loop; cleared on track start, lyric view tap, back and destroy.
     */
    private boolean autoLrc = false;

    /**
     * enterTime is stamped in handleIntent; AutoRefreshLrcTask adds the time elapsed since then to
     * the track's offset.
     */
    private long startTime;
    private long enterTime;
    /**
     * Launch source read from the intent; a value of 1 turns on automatic lyric ticking.
     */
    private int from;
    
    private PlayerEngine mPlayerEngine;
    /**
     * Results from the ring tasks: GOTOBUYING carries a MusicInfo list, NOTOPEN an open-check
     * response, NOMATCH nothing, OPENOK runs the lookup again, and OTHERERROR carries the reply.
     */
    Handler cr_handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
       

            // One match opens the purchase screen directly, several open the pick list, and a null
            // or empty list does nothing.
            case CMCCUtils.GOTOBUYING:
                @SuppressWarnings("unchecked")
                List<MusicInfo> musics = (List<MusicInfo>) msg.obj;

                if (musics != null && musics.size() != 0) {
                    if (musics.size() == 1) {
                        Intent intent = new Intent(SingleResultActivity.this, BuyCringActivity.class);
                        intent.putExtra("music", musics.get(0));
                        startActivity(intent);
                    } else {
                        showCringListWindow(musics);
                    }
                }
                break;

            case CMCCUtils.NOTOPEN:
                CrbtOpenCheckRsp rsp = (CrbtOpenCheckRsp) msg.obj;
                showOpenDialog(rsp.getMobile(), rsp.getPrice());
                break;

            case CMCCUtils.NOMATCH:
                // The toast text is built from two string resources with the track title between
                // them.
                Utils.show(getApplicationContext(), getResources().getString(R.string.info_no)
                        + track.getTitle() + getResources().getString(R.string.ringorder));
                break;
                
            // Once opening succeeds the lookup runs again with the same title, and its result
            // comes back through this same handler.
            case CMCCUtils.OPENOK:
                /** get Ring Info **/
                new GetCringInfoTask(SingleResultActivity.this, cr_handler).execute(track.getTitle());
                break;
                
            case CMCCUtils.OTHERERROR:
                /** open ring **/
                CrbtOpenCheckRsp r = (CrbtOpenCheckRsp) msg.obj;
                Utils.show(getApplicationContext(), r.getResMsg());
                break;

            }
        }
    };
    OnSeekbarChangeListener seekbarlistener = new OnSeekbarChangeListener() {
        @Override
        public void onStopTrackTouch() {
            // The seek happens only if playing on release; a drag made while paused is not
            // applied.
            barTouch = false;
            if (mPlayerEngine != null && mPlayerEngine.isPlaying()) {
                mPlayerEngine.seek(barOverride);
                refreshLrc();
            }
        }
        
        @Override
        public void onStartTrackTouch() {
            barTouch = true;
        }
        
        @Override
        public void onProgressChanged(int progress) {
            // Long arithmetic keeps the product from overflowing int, and the zero check avoids
            // division by zero. For example, mDuration 200000, duration 200000 and progress 50000
            // give 50000.
            if (mPlayerEngine != null && mPlayerEngine.isPlaying() && mPlayerEngine.duration() != 0)
                barOverride = (int) (mDuration * progress / mPlayerEngine.duration());    
        }
    };
    private PlayerEngineListener mPlayerEngineListener = new PlayerEngineListener() {
        
        @Override
        public void onTrackStop() {
            seekbar.pause();
        }
        
        @Override
        public void onTrackStreamError() {
            seekbar.pause();
            musicloading(false);
            Utils.show(getApplicationContext(), getResources().getString(R.string.songloadingfail));
        }
        
        @Override
        public boolean onTrackStart() {
            // The engine now owns the position, so the one-second lyric thread is stopped.
            playlistadapter.notifyPlayIndexChanged(mPlaylist.getSelectedIndex());;
            autoLrc = false;
            return true;
        }
        
        @Override
        public void onTrackResume(PlaylistEntry playlistEntry) {
            seekbar.play();
        }
        
        @Override
        public void onTrackProgress(long miliSeconds) {
            if (mPlayerEngine != null && mPlayerEngine.isPlaying()) {
                
                // Duration is re-read on every tick; the bar's max and progress follow it unless
                // the user is dragging.
                mDuration = mPlayerEngine.duration();
                if (!barTouch) {
                    seekbar.setMax((int) mDuration);
                    seekbar.setProgress((int) miliSeconds);
                }

                if (mListener != null) {
                    mListener.onTimeChange(getCurTime());
                }

                // Update the lyrics UI.
                refreshLrc();
            }
        }

        @Override
        public void onTrackPause() {
            seekbar.pause();
        }

        @Override
        public void onTrackChanged(PlaylistEntry playlistEntry) {
            
        }

        @Override
        public void onTrackBuffering(int percent) {
            // Buffering is a percent of the last known duration; with mDuration 180000 and 25
            // percent the secondary progress is 45000. Before the first tick it stays 0.
            seekbar.setSecondaryProgress((int) (mDuration * percent / 100));
        }

        @Override
        public void onPrepared() {
            musicloading(false);
            seekbar.play();
            try {
            	// If reSetupLyrics returns false nothing more happens; an exception instead falls
            	// through and still posts UPDATE_LRC.
            	if (!mScrollLrcView.reSetupLyrics(getApplicationContext())) {
            	    return;
            	}
            } catch (Exception e){}
            mHandler.sendEmptyMessage(UPDATE_LRC);    
        }

        @Override
        public void onPreparing(PlaylistEntry playlistEntry) {
            // The entry being prepared becomes the current track through reload, which refreshes
            // titles, the visible page and lyrics before the overlay shows.
            final MusicTrack mtk = Utils.wrapEntry(playlistEntry);
            reload(mtk);
            musicloading(true);
        }
    };
    
	/**
	 * Receives ticks from AutoRefreshLrcTask on the main thread; msg.what carries the lyric time
	 * in milliseconds.
	 */
	Handler LrcHandler = new Handler() {
		public void handleMessage(Message msg) {
			refreshLrc(msg.what);
		}
	};

    
	/**
	 * Starts from the track's offset plus the time since the screen was entered. With offset 30000
	 * started 2500 ms after entry it begins at 32500, and its first message is 33500, then 1000
	 * more each second.
	 */
	class AutoRefreshLrcTask implements Runnable {

	    private long offset = 0;
	    
	    public AutoRefreshLrcTask() {
	        offset = track.getOffset();
	        startTime = System.currentTimeMillis();
	        offset += (startTime - enterTime);
	    }

		@Override
		public void run() {
			// autoLrc is checked once per pass, so the thread can post one more tick up to a
			// second after it is cleared.
			while (autoLrc) {
			    try {
			        offset += 1000L;
					LrcHandler.sendEmptyMessage((int) offset);
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				
			}
		}

	}
	
	/**
	 * newTrack is set before the start, so the next onResume treats the track as newly chosen.
	 */
	public static void launch(Context c, MusicTrack t, int from, int playlisttype) {
		newTrack = true;
		Intent intent = new Intent(c, SingleResultActivity.class);
		intent.putExtra("track", t);
		intent.putExtra("from", from);
		intent.putExtra("playlisttype", playlisttype);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.single_result);
        // Becomes the app's engine listener, replacing any earlier screen's; onDestroy clears it
        // only if it is still this one.
        DoresoApp.getInstance().setPlayerEngineListener(mPlayerEngineListener);
		mPlayerEngine = DoresoApp.getInstance().getPlayerEngineInterface();
		mPlayerEngine.setRepeatMode(PlayerEngine.REPEAT_ALL);
		// Must run before initView, which reads track for the titles and for the fragment bundle.
		handleIntent(getIntent());
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		newTrack = false;
        // The observer is dropped here and re-added in onResume, so download callbacks arrive only
        // while the screen is in front.
        DoresoApp.getInstance().getDownloadManager().deregisterDownloadObserver(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
        DoresoApp.getInstance().getDownloadManager().registerDownloadObserver(this);
		DoresoApp.getInstance().dismissFloatWindow();
        // The playlist is loaded first because initPlaylist builds a new adapter from its entries
        // on every resume.
        loadPlaylist(curPlaylist);
		initPlaylist();
        if (mPlayerEngine != null && mPlayerEngine.isPlaying()) {
            try {
                // When the engine is already playing, the screen follows the engine's selected
                // entry instead of the intent's track. Errors are ignored.
                track = Utils.wrapEntry(mPlayerEngine.getPlaylist().getSelectedTrack());
                playlistadapter.notifyPlayIndexChanged(mPlayerEngine.getPlaylist().getSelectedIndex());;
                seekbar.play();
            } catch(Exception e) {
                
            }
        }
        if (mScrollLrcView != null)
            mScrollLrcView.resetHighlight();
        // A new launch shows the cover page; when from is nonzero it also stops current playback
        // and zeroes the bar before loading lyrics.
        if (newTrack) {
            viewpager.setCurrentItem(ITEM_COVER);
            if (from != 0) {
                if (mPlayerEngine != null && mPlayerEngine.isPlaying()) {
                    mPlayerEngine.stop();
                }
                seekbar.setProgress(0);
                seekbar.setSecondaryProgress(0);
            }    
            loadLyric(track);
        }
        reload(track);
		MobclickAgent.onResume(this);
	}

	/**
	 * Missing extras default to from 0 and Doreso.DEFAULT. A RECORD launch adds the track to the
	 * recent list and saves it under the prefix recent_. Exceptions are swallowed, keeping
	 * whatever fields were set by then.
	 */
	private void handleIntent(Intent intent) {
		try {
			from = intent.getIntExtra("from", 0);
			track = (MusicTrack) intent.getSerializableExtra("track");
			enterTime = System.currentTimeMillis();
			curPlaylist = intent.getIntExtra("playlisttype", Doreso.DEFAULT);
			if (from == 1)
				autoLrc = true;
			switch (curPlaylist) {
			case Doreso.RECORD:
				DoresoApp.getInstance().getRecentPlaylist().addPlaylistEntry(Utils.wrapTrack(track));
                DoresoApp.getInstance().savePlaylist(DoresoApp.getInstance().getRecentPlaylist(), "recent_");
				break;
			}
		} catch (Exception e) {

		}
	}

	public static void setOnTimeRefreshListener(OnTimeRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Keeping three offscreen pages keeps all fragments alive while swiping. Tapping the lyrics
	 * view hides it and stops automatic ticking.
	 */
	private void initView() {
		adapter = getAdapter();
		viewpager = (ViewPager) findViewById(R.id.single_viewpager);
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(ITEM_COVER);
		viewpager.setOffscreenPageLimit(3);
		viewpager.setOnPageChangeListener(new PagerChangeListener());

		loadingwindow = (LinearLayout) findViewById(R.id.loading_window);

		playlist = (ListView) findViewById(R.id.single_list);
		mScrollLrcView = (ScrollLrcView) findViewById(R.id.lyrics_view);
		mScrollLrcView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
               view.setVisibility(View.GONE);
               autoLrc=false;
            }
        }); 

		title = (TextView) findViewById(R.id.single_title);
		artist = (TextView) findViewById(R.id.single_artist);

		title.setText(track.getTitle());
		artist.setText(track.getArtistName());
		rb_artistinfo = (RadioButton) findViewById(R.id.rb_singer);
		rb_artistinfo.setOnClickListener(this);
		rb_cover = (RadioButton) findViewById(R.id.rb_cover);
		rb_cover.setOnClickListener(this);
		rb_recommend = (RadioButton) findViewById(R.id.rb_recommand);
		rb_recommend.setOnClickListener(this);

		findViewById(R.id.single_return).setOnClickListener(this);
		seekbar = (MySeekbar) findViewById(R.id.seekbar);
		seekbar.setThumb(getResources().getDrawable(R.drawable.single_player_pause));
		seekbar.setOnThumbClickListener(this);
		seekbar.setOnSeekbarChangedListener(seekbarlistener);
		trackinfolayout = (FrameLayout) findViewById(R.id.trackinfo);

		single_more = (Button) findViewById(R.id.single_more);
		single_playlist = (Button) findViewById(R.id.single_playlist);
		single_next = (Button) findViewById(R.id.single_next);

		single_next.setOnClickListener(this);
		single_more.setOnClickListener(this);
		single_playlist.setOnClickListener(this);

		btn_trans = (Button) findViewById(R.id.single_btn_trans);

		// One builder is reused; each showOpenDialog call resets its title, message and buttons.
		openDialog = new AlertDialog.Builder(this);

		initMoreInfoWindow();
		initCringListWindow();
	}

	private void initPlaylist() {
		playlistadapter = new PlayListAdapter(this, mPlaylist.getEntryList());
		playlist.setAdapter(playlistadapter);
		playlist.setOnItemClickListener(this);
	}

	/**
	 * RECORD selects the recent list and Native the native list. Other types keep the previous
	 * mPlaylist, which is null on the first call. The whole list is then opened in the engine with
	 * the track's index selected.
	 */
	private void loadPlaylist(int type) {
		switch (type) {
		case Doreso.RECORD:
			mPlaylist = DoresoApp.getInstance().getRecentPlaylist();
			break;
		case Doreso.Native:
		    mPlaylist = DoresoApp.getInstance().getNativePlaylist();
			break;
		}
        if (mPlayerEngine != null) {
            curPosition = mPlaylist.getIndex(track);
            mPlayerEngine.openPlaylist(mPlaylist);
            mPlayerEngine.getPlaylist().select(curPosition);
        }
	}

	/**
	 * The ring entry is shown only when Doreso.isCH is set. Each action dismisses the popup before
	 * starting its flow.
	 */
	private void initMoreInfoWindow() {
		moreinfo = new PopupWindow(getApplicationContext());
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_moreinfo, null);
		LinearLayout download = (LinearLayout) view.findViewById(R.id.single_download);
		LinearLayout share = (LinearLayout) view.findViewById(R.id.single_share);
		LinearLayout cring = (LinearLayout) view.findViewById(R.id.single_cring);

		if (Doreso.isCH) {
			cring.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(SingleResultActivity.this, "single_cring");
					moreinfo.dismiss();
					buycring();
				}
			});
		} else {
			cring.setVisibility(View.GONE);
		}

		download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(SingleResultActivity.this, "single_download");
				moreinfo.dismiss();
				download();
			}
		});

		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SingleResultActivity.this, "single_share");
				moreinfo.dismiss();
				Intent intent = new Intent(SingleResultActivity.this, ShareEditActivity.class);
				intent.putExtra("track", track);
				startActivity(intent);
			}
		});

		moreinfo.setHeight(getResources().getDimensionPixelSize(R.dimen.single_moreinfo_height));
		moreinfo.setWidth(getResources().getDimensionPixelSize(R.dimen.single_moreinfo_width));
		ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);

		// The transparent background together with focus and outside touch lets a tap outside
		// close the popup.
		moreinfo.setBackgroundDrawable(drawable);
		moreinfo.setContentView(view);
		moreinfo.setFocusable(true);
		moreinfo.setOutsideTouchable(true);
	}

	/**
	 * The positive button starts OpenCringTask; the negative one only closes the dialog.
	 */
	private void showOpenDialog(String phone, String price) {

        openDialog.setTitle(getResources().getString(R.string.startringfunction));
        openDialog.setMessage(getResources().getString(R.string.startringinfo) + CMCCUtils.getPriceString(price));
        openDialog.setPositiveButton(getResources().getString(R.string.dredge), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openCring();
            }
        });
        openDialog.setNegativeButton(getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        openDialog.create();
        openDialog.show();
	}

	public static void showDialog(ProgressDialog dialog) {
		dialog.show();
	}

	private void openCring() {
		new OpenCringTask(this).execute();
	}

	private void musicloading(boolean load) {
		if (load) {
			loadingwindow.setAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_appare));
			loadingwindow.setVisibility(View.VISIBLE);
		} else {
			loadingwindow.setAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_dismiss));
			loadingwindow.setVisibility(View.GONE);
		}
	}

	/**
	 * Without a login name the user goes to LoginActivity, with the track and the marker
	 * "download" attached; otherwise GudgeDownloadTask runs.
	 */
	private void download() {
		if (TextUtils.isEmpty(Doreso.Login_name)) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("track", track);
			intent.putExtra("from", "download");
			startActivity(intent);
		} else {
			new GudgeDownloadTask(this, track).execute();
		}
	}

	private void buycring() {
		// The lookup runs only when initialisation reported INITOK. Each other known state shows
		// its toast, and an unknown state does nothing.
		if (Doreso.CMCCINIT != InitService.INITOK) {
			switch (Doreso.CMCCINIT) {
			case InitService.CMCCERROR:
				Toast.makeText(this, getResources().getString(R.string.notyidong), Toast.LENGTH_SHORT).show();
				break;

			case InitService.INITFAILURE:
				Toast.makeText(this, getResources().getString(R.string.yidonginitfail), Toast.LENGTH_SHORT).show();
				break;

			case InitService.UNKNOWNERROR:
				Toast.makeText(this, getResources().getString(R.string.yidongerror), Toast.LENGTH_SHORT).show();
				break;
			case InitService.NOSIMCARD:
				Toast.makeText(this, getResources().getString(R.string.pleasesetsim), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		} else {
			new GetCringInfoTask(this, cr_handler).execute(track.getTitle());
		}
	}

	@Override
	public void onThumbClick() {
		MobclickAgent.onEvent(this, "single_play");
		if (mPlayerEngine != null) {
            if (mPlayerEngine.isPlaying()) {
                mPlayerEngine.pause();
            } else {
                mPlayerEngine.play();
            }
		}
	}

	@Override
	public void onCoverClick() {
		mScrollLrcView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHotClick(String artist, String md5) {
		Intent intent = new Intent(this, ArtistHotMusic.class);
		intent.putExtra("md5", md5);
		intent.putExtra("artist", artist);
		startActivity(intent);
	}

	@Override
	public void OnRecommendClick(String artist, int artistid) {
		Intent intent = new Intent(this, ArtistHotMusic.class);
		intent.putExtra("artistid", artistid);
		intent.putExtra("artist", artist);
		startActivity(intent);
	}

	/**
	 * Hides the track-info panel with a slide animation and swaps the playlist button image;
	 * showTrackInfo reverses both.
	 */
	private void showPlayList() {
		trackinfolayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lyric_down));
		trackinfolayout.setVisibility(View.GONE);
		single_playlist.setBackgroundResource(R.drawable.single_playlist_show);
	}

	private void showTrackInfo() {
		trackinfolayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lyric_up));
		trackinfolayout.setVisibility(View.VISIBLE);
		single_playlist.setBackgroundResource(R.drawable.single_playlist);
	}

	/**
	 * Keeps the radio buttons in step when the pager is swiped rather than tapped.
	 */
	private void setRadioButton(int position) {
		switch (position) {
		case ITEM_SINGER:
			rb_artistinfo.setChecked(true);
			break;
		case ITEM_COVER:
			rb_cover.setChecked(true);
			break;
		case ITEM_RECOMMEND:
			rb_recommend.setChecked(true);
			break;
		}
	}

	/**
	 * Only the page shown now reloads; other pages load when selected through PagerChangeListener.
	 * Any exception abandons the remaining steps, for example while playlistadapter is not yet
	 * built.
	 */
	private void reload(MusicTrack mtk) {
		try {
			this.track = mtk;
			title.setText(track.getTitle());
			artist.setText(track.getArtistName());
			BaseFragment bf = (BaseFragment) adapter.getItem(viewpager.getCurrentItem());
			bf.loadData(track);
			playlistadapter.notifyDataSetChanged();
			loadLyric(track);
		} catch (Exception e) {
		}

	}

	/**
	 * btn_trans is made visible as the anchor, and the dismiss listener hides it again.
	 */
	private void showCringListWindow(final List<MusicInfo> list) {
		CringListAdapter adapter = new CringListAdapter(this, list);
		cringlist.setAdapter(adapter);
		cringlist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adatper, View convertview, int position, long id) {
				Intent intent = new Intent(SingleResultActivity.this, BuyCringActivity.class);
				intent.putExtra("music", (Serializable) list.get(position));
				startActivity(intent);
				cringlistWindow.dismiss();

			}
		});
		btn_trans.setVisibility(View.VISIBLE);
		cringlistWindow.showAtLocation(btn_trans, Gravity.CENTER, 0, 0);
	}

	private void initCringListWindow() {
		View view = this.getLayoutInflater().inflate(R.layout.cringlist, null);
		cringlist = (ListView) view.findViewById(R.id.cringlist);
		// The size comes from the screen width; with WIDTHPIX 720 the window is 670 wide and 720
		// high.
		cringlistWindow = new PopupWindow(view, Doreso.WIDTHPIX - 50, Doreso.WIDTHPIX, true);
		cringlistWindow.setAnimationStyle(R.style.AnimationFade);
		cringlistWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				btn_trans.setVisibility(View.GONE);

			}
		});
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		cringlistWindow.setBackgroundDrawable(cd);
		cringlistWindow.setFocusable(true);
		cringlistWindow.setOutsideTouchable(false);
	}

	/**
	 * The fragment order fixes the ITEM_ indices. The bundle carries only the initial track, and
	 * later changes go through loadData.
	 */
	private FragmentAdapter getAdapter() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("track", track);
		ArrayList<BaseFragment> fragmentlist = new ArrayList<BaseFragment>();
		fragmentlist.add((BaseFragment) ArtistInfoFragment.instantiate(getApplicationContext(),
				ArtistInfoFragment.class.getName(), bundle));
		fragmentlist.add((BaseFragment) AlbumCoverFragment.instantiate(getApplicationContext(),
				AlbumCoverFragment.class.getName(), bundle));
		fragmentlist.add((BaseFragment) ArtistRecommendFragment.instantiate(getApplicationContext(),
				ArtistRecommendFragment.class.getName(), bundle));
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentAdapter fa = new FragmentAdapter(fm, fragmentlist);
		return fa;
	}

	class PagerChangeListener implements OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Each selected page is loaded with the current track, since the bundle held the launch
		 * track only.
		 */
		public void onPageSelected(int rb_position) {
			BaseFragment bf = (BaseFragment) adapter.getItem(rb_position);
			bf.loadData(track);
			setRadioButton(rb_position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.single_return:
			// Leaving saves the playlist choice as the default and hands the track to the floating
			// window, as the final branch of onBackPressed does.
			Doreso.DEFAULT = curPlaylist;
			finish();
			DoresoApp.getInstance().showFloatWindow(track);
			break;

		case R.id.single_playlist:
			MobclickAgent.onEvent(this, "single_playlist");
			if (trackinfolayout.getVisibility() == View.VISIBLE)
				showPlayList();
			else
				showTrackInfo();
			break;
		case R.id.rb_singer:
			viewpager.setCurrentItem(ITEM_SINGER);
			break;
		case R.id.rb_cover:
			viewpager.setCurrentItem(ITEM_COVER);
			break;
		case R.id.rb_recommand:
			viewpager.setCurrentItem(ITEM_RECOMMEND);
			break;
		case R.id.single_more:
			// The popup is raised by its own height plus the bottom bar's height; with 200 and 80
			// it is shown at an offset of -280 from the button.
			int offsetY = getResources().getDimensionPixelSize(R.dimen.single_moreinfo_height)
					+ getResources().getDimensionPixelSize(R.dimen.single_bottombar_height);
			moreinfo.showAsDropDown(v, 10, -offsetY);
			break;
		case R.id.single_next:
            if (mPlayerEngine != null) {
                mPlayerEngine.next(true);
            }
			break;
		}
	}
	
	/**
	 * Returns null when nothing is playing, so listeners must accept null.
	 */
	public String getCurTime() {
	    return mPlayerEngine != null && mPlayerEngine.isPlaying() ? 
	            Utils.secondsToString(mPlayerEngine.getCurrentTime()) : null;
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            mPlaylist.select(position);
            mPlayerEngine.play();
        } catch (Exception e) {
            
        }
    }

	/**
	 * nowplay maps a row position to whether it is highlighted; the constructor marks every entry
	 * false.
	 */
	class PlayListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<PlaylistEntry> list;
		private Map<Integer, Boolean> nowplay;

		public PlayListAdapter(Context c, ArrayList<PlaylistEntry> list) {
			this.mContext = c;
			this.list = list;
			nowplay = new HashMap<Integer, Boolean>();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				nowplay.put(i, false);
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * An index inside the list marks only that row. An index at or past the size writes keys 0
		 * through index, growing the map; size 3 with index 4 gives five keys with only 4 true. A
		 * negative index marks none.
		 */
		public void notifyPlayIndexChanged(int index) {
            if (index >= list.size()) {
                for (int i = 0; i <= index; i++) {
                    if (i == index) {
                        nowplay.put(i, true);    
                    }
                    else
                        nowplay.put(i, false);
                }
            } else {
            	int size = getCount();
                for (int i = 0; i < size; i++) {
    				if (i == index) {
                        nowplay.put(i, true); 
                    } else {
                        nowplay.put(i, false);
                    }
    			}
            }
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(R.layout.playlist_item, null);

				holder.indicator = (TextView) convertView.findViewById(R.id.playlist_item_indicator);
				holder.title = (TextView) convertView.findViewById(R.id.playlist_item_title);
				holder.artist = (TextView) convertView.findViewById(R.id.playlist_item_artist);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows added after construction get a false entry the first time they are drawn.
			if (position < nowplay.size()) {
				if (nowplay.get(position)) {
					convertView.setBackgroundColor(Color.argb(255, 56, 59, 62));
					holder.indicator.setBackgroundResource(R.drawable.single_nowplaying);
					holder.indicator.setText("");
				} else {
					convertView.setBackgroundColor(Color.TRANSPARENT);
					holder.indicator.setBackgroundDrawable(null);
					// Numbers are shown as two digits, so 1 gives 01 and 12 gives 12.
					holder.indicator.setText(convertNumber(position + 1));
				}
			} else {
				nowplay.put(position, false);
				convertView.setBackgroundColor(Color.TRANSPARENT);
				holder.indicator.setBackgroundDrawable(null);
				holder.indicator.setText(convertNumber(position + 1));
			}

			holder.title.setText(list.get(position).getTrack().getName());
			holder.artist.setText(list.get(position).getAlbum().getArtistName());

			return convertView;
		}

		private String convertNumber(int num) {
			return num < 10 ? ("0" + num) : String.valueOf(num);
		}
	}

	/**
	 * Cached in each row's tag so recycled rows skip repeated findViewById calls.
	 */
	static class ViewHolder {
		TextView indicator;
		TextView title;
		TextView artist;
	}

	/**
	 * The lyric file is named by track.getUrl() plus .lrc under external storage and
	 * Doreso.lyricPath. A file over 50 bytes counts as present and is loaded. A smaller file, such
	 * as 30 bytes, is deleted, recreated empty and fetched again.
	 */
	private void loadLyric(MusicTrack track) {
		String md5 = track.getUrl();
		if (!TextUtils.isEmpty(md5)) {
			File lyrdir = new File(Environment.getExternalStorageDirectory() + Doreso.lyricPath);
			if (!lyrdir.exists())
				lyrdir.mkdirs();
			try {
				lyr = new File(lyrdir.getPath(), md5 + ".lrc");
			} catch (Exception e) {

			}

			if (lyr.length() > 50) {
				reLoadLrc();
				updateLrc();
				if (from == 1) {
					mScrollLrcView.setVisibility(View.VISIBLE);
					// Automatic ticking starts here only for launches with from equal to 1;
					// GetLyricTask does the same after a fetch.
					new Thread(new AutoRefreshLrcTask()).start();
				}
			} else {
			    if (lyr.exists()) {
			        lyr.delete();
			        Logger.e("lyr is null", "lyric is null");
			    }
			    try {
			        // An empty placeholder exists before the download; if the fetch fails it stays
			        // empty and is refetched on the next load.
			        lyr.createNewFile();
			    } catch (IOException e) {
			        
			    }
				new GetLyricTask().execute(md5);
			}
		}
	}

    /**
     * Scrolls the lyrics to the current playback position.
     */
    private void refreshLrc() {

        // Does nothing until the file has parsed. If the view is not yet set up, it posts
        // UPDATE_LRC, which sets it up and calls back here.
        if (mLrcReady) {
            
            if (mScrollLrcReady) {
                mScrollLrcView.scrollLyrics(this, (int)mPlayerEngine.position());
            }
            else {
                // set up the lyrics view first
                mHandler.sendEmptyMessage(UPDATE_LRC);
            }
        }
    }
    /**
     * Same as the no-argument form but with an explicit time, carried to the handler in arg1.
     */
    private void refreshLrc(int time) {
        if (mLrcReady) {

            if (mScrollLrcReady) {
                mScrollLrcView.scrollLyrics(this, time);
            }
            else {
                // set up the lyrics view first
                Message msg = mHandler.obtainMessage();
                msg.what = UPDATE_LRC_AUTO;
                msg.arg1 = time;
                mHandler.sendMessage(msg);
            }
        }
    }
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == UPDATE_LRC)
            {
                if(mScrollLrcView !=null)
                {
                	mScrollLrcView.update();
                    mScrollLrcReady = true;
                }
                refreshLrc();
            }
            if (msg.what == UPDATE_LRC_AUTO)
            {
                if(mScrollLrcView !=null)
                {
                    mScrollLrcView.update();
                	mScrollLrcReady = true;
                }

                refreshLrc(msg.arg1);
            }
            if (msg.what == UPDATE_PLAYLIST){
                // The adapter is only notified, so it redraws from the entry list it was built
                // with.
                mPlaylist = DoresoApp.getInstance().getNativePlaylist();
                playlistadapter.notifyDataSetChanged();
            }

        }
    };
	/**
	 * params[0] is the lyric key; the returned path is not used by onPostExecute.
	 */
	class GetLyricTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            HttpURLConnection httpURLConnection = null;
            // The file of the track asked for, which lyr no longer names once the track changes.
            String path = Environment.getExternalStorageDirectory() + Doreso.lyricPath + params[0] + ".lrc";
            try{
                URL url = new URL("http://music.example/data/getlyrics.php?md5=" + params[0]);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // Connection waits up to 10 seconds, and reads wait up to 20 seconds.
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(20000);

                final int resCode = httpURLConnection.getResponseCode();

                // Any status other than 404 is streamed into the track's lyric file and overwrites
                // it. A 404 or any exception leaves the file as it was created, and onPostExecute
                // still runs.
                if (resCode != HttpURLConnection.HTTP_NOT_FOUND) {
                    inputStream = httpURLConnection.getInputStream();
                } else {
                    throw new Exception("net error!");
                }

                // Opened without append, so a fresh download replaces any earlier content.
                outputStream = new FileOutputStream(path, false);
                byte[] buffer = new byte[2048];
                int readsize = -1;
                while ((readsize = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, readsize);
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                
            } catch (Exception e) {

            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {

                    }
                }

            }
            return path;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs whether or not the download worked, and reloads from the current track's path.
            reLoadLrc();
            updateLrc();
            if (from == 1) {
                mScrollLrcView.setVisibility(View.VISIBLE);
                new Thread(new AutoRefreshLrcTask()).start();
            }
        }

    }

    /**
     * Both flags reset first, so the scroll view must be set up again. The path is the one
     * loadLyric and GetLyricTask write, under the storage root, as in updateLrc.
     */
    private void reLoadLrc() {
        mLrcReady = false;
        mScrollLrcReady = false;

        String filePathName = Environment.getExternalStorageDirectory() + Doreso.lyricPath + track.getUrl() + ".lrc";
        if (!mLrcReady) {
            // The loadLyrics result becomes mLrcReady; false keeps both refreshLrc forms doing
            // nothing.
            mLrcReady = mScrollLrcView.loadLyrics(getApplicationContext(), filePathName);
        }
    }
    private ScrollLrcView mScrollLrcView;
    /**
     * Sets up the lyrics view from the current track's lyric file.
     */
    private void updateLrc() {
        
            String filePathName = Environment.getExternalStorageDirectory() + Doreso.lyricPath + track.getUrl() + ".lrc";
            try {
            	// Setup runs only while the view is not ready; failures are ignored and leave it
            	// unready.
            	if (!mScrollLrcReady)
                {
                    mScrollLrcView.setupLyrics(getApplicationContext(), filePathName);
                }
            } catch (Exception e) {
            	
            }

    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the lyric thread, which a screen left by its return button still runs.
		autoLrc = false;
		// The engine drops this screen's listener unless a newer screen has set its own.
		if (DoresoApp.getInstance().fetchPlayerEngineListener() == mPlayerEngineListener) {
			DoresoApp.getInstance().setPlayerEngineListener(null);
		}
	}

	@Override
	public void onBackPressed() {
		// Back works in three steps: with the playlist shown it restores track info; with lyrics
		// shown it hides them and stops ticking; otherwise it leaves as the return button does.
		if (trackinfolayout.getVisibility() == View.GONE) {
			showTrackInfo();
		} else {
		    
			if (mScrollLrcView.getVisibility() == View.VISIBLE) {
				mScrollLrcView.setVisibility(View.GONE);
				autoLrc = false;
			} else {
				Doreso.DEFAULT = curPlaylist;
				finish();
				DoresoApp.getInstance().showFloatWindow(track);
			}
		}
	}

    @Override
    public void onDownloadChanged(DownloadManager manager) {
        // Only the native playlist can change from downloads; posting to mHandler rebinds it on
        // the main thread.
        if (curPlaylist == Doreso.Native){
            mHandler.sendEmptyMessage(UPDATE_PLAYLIST);
        }
    }
}
