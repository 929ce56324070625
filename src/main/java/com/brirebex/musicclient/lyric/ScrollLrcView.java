/*
 * Shows lyric sentences as stacked TextViews inside a ScrollView, highlights the sentence for a
 * playback time and scrolls it into place with a Scroller-driven animation. The calls run in
 * order: loadLyrics parses a file into mLrc, setupLyrics or reSetupLyrics builds the child views,
 * update measures their laid-out heights into mLyricPos and mLyricHeight, and scrollLyrics then
 * uses those arrays on each tick. A touch stops automatic scrolling until two seconds after
 * release, and a short tap calls the stored click listener.
 */
package com.brirebex.musicclient.lyric;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.fkcg.Doreso;

public class ScrollLrcView extends ScrollView
    {   
        private static final int UPDATE = 0;
        private static final int MOVEINTERVAL = 2500;
        private Scroller mScroller;
        private LinearLayout mLrcArea = null;
        /**
         * Top offset of each sentence within the sentence block, built as running sums of
         * mLyricHeight by update(); null until measured.
         */
        private int[] mLyricPos = null;
        private int[] mLyricHeight = null;
        /**
         * Index of the highlighted sentence, or -1 when none is highlighted, so the next
         * scrollLyrics always acts.
         */
        private int mCurrIndex = -1;
        private LyricsBody mLrc =null;
        private String mLastTrack = null;
        private static final int DEFAULTCOLOR = 0xffaaaaaa;
        private static final int HILIGHTCOLOR = 0xffffffff;
        /**
         * True while the user touches the view or within two seconds of release; scrollLyrics
         * neither highlights nor scrolls while it is set.
         */
        private boolean touch = false;
        private float downx = 0;
        private float upx = 0;
        private long uptime;
        private long downtime;
        private View.OnClickListener mListener;

        public ScrollLrcView(Context context) 
        {
            super(context);
            mScroller = new Scroller(context); 
            this.setFocusable(false); 
        }
        
        public ScrollLrcView(Context context, AttributeSet attrs) 
        {
            super(context, attrs);
            mScroller = new Scroller(context); 
            this.setFocusable(false); 
            this.setSmoothScrollingEnabled(true);
            resetLrcState();
        }

        public ScrollLrcView(Context context, AttributeSet attrs, int defStyle) 
        {
            super(context, attrs, defStyle);
            this.setFocusable(false); 
            mScroller = new Scroller(context); 
            this.setSmoothScrollingEnabled(true);
            resetLrcState();
        }
        
        /**
         * load lyrics from the given file unless it is the current track
         */        
        public boolean loadLyrics (Context context, String LyricsFile)
        {
            boolean retok = true; 
            // LyricsFile must be non-null; mLastTrack is only set by setupLyrics, so this branch
            // keeps the parsed lyrics only after that call has recorded the same file.
            if (LyricsFile.equals(mLastTrack))
            {
                if (mLrc == null)
                    retok = false;
            }
            else
            {
                // Measurements from the previous lyrics are dropped so scrollLyrics cannot index
                // the new sentences with old positions.
                resetLrcState();
                mLrc=LyricsBody.getLyric(context, LyricsFile );
                if (mLrc == null)
                    retok = false;                   
            }
            
            return retok;
        }
                
        public boolean setupLyrics (Context context, String LyricsFile)
        {
            boolean retok = true; 
            
            // A null file returns false and leaves the views untouched; the same file as last time
            // returns true without rebuilding.
            if (LyricsFile == null)
                retok = false;
            else if (LyricsFile.equals(mLastTrack))
                retok = true;
            else
            {
                mLastTrack = new String(LyricsFile);
                retok = reSetupLyrics(context);
            }
            
            return retok;
        }

        public boolean reSetupLyrics (Context context)
        {
             boolean retok = true;
             this.removeAllViews();
             // Child layout: index 0 is a transparent head spacer, sentence k sits at index k+1,
             // then a tail spacer follows the last sentence.
             mLrcArea = (LinearLayout) View.inflate(context, R.layout.lyric_body, null);
             this.addView(mLrcArea);
             
            TextView head = new TextView(this.getContext()); 
            // The head spacer is a quarter of Doreso.HEIGHTPIX, so a sentence scrolled to its
            // mLyricPos appears that far below the view's top.
            head.setHeight(Doreso.HEIGHTPIX/4);
            head.setWidth(Doreso.WIDTHPIX);
            head.setBackgroundColor(Color.TRANSPARENT);
            
            TextView tail = new TextView(this.getContext()); 
            tail.setHeight(Doreso.HEIGHTPIX/4);
            tail.setWidth(Doreso.WIDTHPIX);
            tail.setBackgroundColor(Color.TRANSPARENT);
            
            mLrcArea.addView(head, 0);

             if (mLrc != null)
             {
                 mCurrIndex = -1;
       		     int cnt = mLrc.getSentenceCnt(); 
       		     TextView tv;
       		     for (int k=0; k < cnt; k++)
       		     {
                    // create textview for each sentence
                    tv = (TextView) View.inflate(context, R.layout.lyric_sentence, null);
                    tv.setText(mLrc.getSentenceText(k));
                    mLrcArea.addView(tv, k+1);
                    // The tail spacer is only added inside the loop, so zero sentences give no
                    // tail.
                    if(k == cnt - 1){
                    	mLrcArea.addView(tail);
                    }
                 }

                 postDelayed(new Runnable()
                             {
                                  public void run() 
                                  { 
                                  }
                            }, 1000 );
             }
             else
             {
                TextView tv = (TextView) View.inflate(context, R.layout.lyric_sentence, null);
                // Without parsed lyrics a single grey line shows LyricsBody's last error message
                // and the method reports failure.
                tv.setText(LyricsBody.getLastLrcErrorMsg());
                tv.setTextColor(DEFAULTCOLOR);
                mLrcArea.addView(tv);
                retok = false;
             }

             return retok;
        }

        public void update()
        {
            // Heights are only non-zero after layout, so this must run after the views built by
            // reSetupLyrics have been laid out.
            resetLrcState();
            
            if (mLrc != null)
            {
               int cnt = mLrc.getSentenceCnt(); 
               mLyricPos = new int [cnt];
               mLyricPos[0] = 0;
               mLyricHeight = new int [cnt]; 
               int j=0;
                TextView t;
               int totalHeight = 0; 
               int height = 0; 
               
            
               // Example: sentence heights 40, 60, 50 give mLyricPos 0, 40, 100; a view that is
               // missing or not yet laid out leaves a zero.
               for (j=0; j<cnt; j++)
               {
                      t= (TextView)mLrcArea.getChildAt(j+1);               
                      if (t != null)
                      {
                         height = t.getHeight();
                         mLyricHeight[j] = height;
                         totalHeight += height; 
                         if (j<cnt-1)
                             mLyricPos[j+1] = totalHeight;                   
                      }
               }
            }
        }
        
        public void scrollLyrics (Context context, int millisecond )
        {
            if (isValidLrcState())
            {
                // The sentence index comes from LyricsBody for the given time; an index outside
                // the measured arrays does nothing.
                int targetIndex = mLrc.getCurrentIndex(millisecond);
                if (targetIndex < 0 || targetIndex > mLyricPos.length-1 )
                    return;
                
                // heights not measured yet
                if (mLyricHeight[targetIndex] == 0 && this.mLrcArea != null)
                {
                    // A zero height means layout had not happened when update() last ran, so this
                    // tick re-measures instead of scrolling.
                    update();                    
                }
                else
                {
                    int targetY = mLyricPos[targetIndex];                 
                    // A new highlight and scroll happen only when the index changes, so repeated
                    // ticks within one sentence do no work.
                    if (mCurrIndex != targetIndex && targetIndex>=0 && !touch)
                    {        
                        TextView tv = (TextView)this.mLrcArea.getChildAt(targetIndex+1);       
                        if (tv != null)
                        {
                            tv.setTextColor(HILIGHTCOLOR);
                            if (mCurrIndex >= 0)
                            {
                                TextView tvLastHighlight = (TextView)this.mLrcArea.getChildAt(mCurrIndex+1);
                                if (tvLastHighlight != null)
                                {
                                    tvLastHighlight.setTextColor(DEFAULTCOLOR);
                                }
                            }
                        }

                        // The third argument is not used by mSmoothScrollBy; the duration is
                        // chosen there.
                        mSmoothScrollTo(0,targetY,0);
                    
                        mCurrIndex = targetIndex;
                    }           
                }
            }       
        }       

        /**
         * The listener is stored here and fired by the tap check in onTouchEvent, not by View's
         * own click handling.
         */
        public void setOnClickListener(OnClickListener l){
        	mListener = l;
        }
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// Cancels a pending clear of the touch flag, so a new touch keeps auto-scroll
            	// paused.
            	handler.removeCallbacks(task);
            	downtime = System.currentTimeMillis();
            	downx = event.getX();
                touch = true;
                break;
            case MotionEvent.ACTION_UP:
            	// The touch flag clears two seconds after release, and auto-scrolling resumes on
            	// the next scrollLyrics tick.
            	handler.postDelayed(task, 2000);
            	upx = event.getX();
            	uptime = System.currentTimeMillis();
            	// A tap is under 500 ms with under 20 px of horizontal travel; vertical movement
            	// is not checked.
            	if( Math.abs(uptime - downtime) < 500 && Math.abs(upx - downx) < 20 && mListener != null){
            		mListener.onClick(ScrollLrcView.this);
            	}
            	break;
            case MotionEvent.ACTION_CANCEL:
            	handler.postDelayed(task, 2000);
            	break;
            }
            // Passing every event on keeps the ScrollView's normal drag scrolling.
            return super.onTouchEvent(event);
        }
        
    	/**
    	 * Runs on the thread that created the view and clears the touch flag when UpdateTask's
    	 * message arrives.
    	 */
    	private Handler UIHandler = new Handler() { 
            public void handleMessage(Message msg) {
            	if(msg.what == UPDATE){
            		touch = false;
            	}
        	}
        };
        
        class UpdateTask implements Runnable {
            public void run() {
                UIHandler.sendEmptyMessage(UPDATE);
            }        
    	};
    	
    	private UpdateTask task = new UpdateTask();
    	
    	/**
    	 * Resets every sentence view to the grey default; nothing happens until update() has
    	 * filled the arrays.
    	 */
    	public void resetHighlight(){
    		if(isValidLrcState()){
    			for(int i = 0; i<mLrc.getSentenceCnt();i++){
    				TextView tv = (TextView)this.mLrcArea.getChildAt(i+1);
    				if (tv != null){
    						tv.setTextColor(DEFAULTCOLOR);
    				}
    			}
    		}
    	}

    	private Handler handler = new Handler();
        private void resetLrcState ()
        {
            mLyricPos = null ;
            mLyricHeight = null;  
            mCurrIndex = -1; 
        }

        /**
         * True only after lyrics are loaded and update() has measured them.
         */
        private boolean isValidLrcState()
        {
            return mLrc != null && mLyricPos != null && mLyricHeight != null; 
        }
        
        
        public int getLrcListHeight()
        {
            // Needs update() to have run and at least two sentences; with heights 40, 60, 50 it
            // returns 40.
            return mLyricPos[mLyricPos.length-2];
        }

        public boolean isSameFile(String file)
        {
             // The file must be non-null; it is compared against the name recorded by setupLyrics.
             return file.equals(mLastTrack);
        }
    
        /** 平滑移动到 (fx, fy) */
        public void mSmoothScrollTo(int fx, int fy, int milli) {
            // Deltas are taken from the scroller's final position, not the current scroll, so a
            // new scroll starts from where the previous one would end.
            int dx = fx - mScroller.getFinalX();
            int dy = fy - mScroller.getFinalY();
            mSmoothScrollBy(dx, dy, milli);
        }

        /** (dx, dy) 距离平滑移动 */
        public void mSmoothScrollBy(int dx, int dy, int milli) { 
            // 缓慢滚动到指定位置
        	int time = MOVEINTERVAL;
        	try{
        		// Jumps of more than three first-sentence heights take 10 ms instead of 2500 ms;
        		// with a first height of 40, anything beyond 120 px is near-instant. If
        		// mLyricHeight is null or empty, the exception is swallowed and 2500 ms stays.
        		if(Math.abs(dy) > mLyricHeight[0] * 3){
        			time = 10;
        		}
        	}catch(Exception e){
        		
        	}
            // Starting from the final position replaces any running animation.
            mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy, time);
            invalidate();
        }
  
        @Override 
        public void computeScroll() { 
            // Each frame applies the scroller's current offset and requests another frame until
            // the animation finishes.
            if (mScroller.computeScrollOffset()) {
                scrollTo( mScroller.getCurrX(), mScroller.getCurrY());
                postInvalidate();  
            }
            super.computeScroll(); 
        }  
    }
