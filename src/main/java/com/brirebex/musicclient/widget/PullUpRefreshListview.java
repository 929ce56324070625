/*
 * A ListView that calls OnRefreshListener.onBottom when a scroll state change finds the last row
 * in view, showing a footer until onLoadComplete or onLoadEnd hides it; onLoadEnd also stops
 * further calls. Once setScroll has supplied three outside frames, each scroll moves a banner
 * frame in step with the first row. It also switches between two radio-group frames once the
 * banner has scrolled mostly out of sight.
 */
package com.brirebex.musicclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brirebex.musicclient.fkcg.R;

public class PullUpRefreshListview extends ListView implements AbsListView.OnScrollListener {

	/**
	 * One past the last visible position (first plus visible count), so it can be compared
	 * directly with the adapter's count.
	 */
	private int lastItem;
	/**
	 * Added in init before any adapter is set, and hidden until a load starts.
	 */
	private View footer;

	public final static int REFRESH_EXCEPTION = 0;
	public final static int REFRESH_COMPLETE = 1;
	public final static int REFRESH_END = 2;

	private OnRefreshListener refreshListener;
	private boolean end;
	/**
	 * Stays false until setScroll runs, so onScroll skips all frame handling while the frame
	 * fields are unset.
	 */
	private boolean start = false;

	public PullUpRefreshListview(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PullUpRefreshListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullUpRefreshListview(Context context) {
		super(context);
		init(context);
	}

	void init(Context context) {
		end = false;

		footer = LayoutInflater.from(context).inflate(R.layout.footerview,
				null);
		footer.setVisibility(View.GONE);
		addFooterView(footer);

		this.setOnScrollListener(this);
	}

	public void setRefreshListener(OnRefreshListener l) {
		this.refreshListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private FrameLayout frame;
	private FrameLayout frame_rg1;
	private FrameLayout frame_rg2;

	public void setScroll(FrameLayout frame, FrameLayout frame_rg1,
			FrameLayout frame_rg2) {
		this.frame = frame;
		this.frame_rg1 = frame_rg1;
		this.frame_rg2 = frame_rg2;
		start = true;
	}

	public interface OnRefreshListener {
		public void onBottom();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		lastItem = firstVisibleItem + visibleItemCount;

		if (start) {
			if (firstVisibleItem == 0) {
				// the banner frame follows the first list row
				View childView = view.getChildAt(0);
				frame.setVisibility(View.VISIBLE);
				if (childView != null) {
					int top = childView.getTop();
					// A row scrolled up has a negative top; with top -50, the frame's content
					// scrolls by 50 so the banner moves with the list.
					frame.scrollTo(0, -top);
				}

				int top = 0;
				if (childView != null) {
					top = childView.getTop();
				}

				int bannerHeight = getResources().getDimensionPixelSize(
						R.dimen.rank_banner_height);
				int rgheight = getResources().getDimensionPixelSize(
						R.dimen.history_radiogroup_height);

				// Example: with a banner of 200 and a radio group of 50, once top drops below -150
				// the first row's visible part is shorter than the radio group, so frame_rg2
				// replaces frame_rg1.
				if (top < -(bannerHeight - rgheight)) {
					frame_rg1.setVisibility(View.GONE);
					frame_rg2.setVisibility(View.VISIBLE);

				} else {
					frame_rg1.setVisibility(View.VISIBLE);
					frame_rg2.setVisibility(View.GONE);
				}
			} else if (firstVisibleItem >= 1) {
				// Once the first row is off screen, the banner is scrolled fully away and hidden,
				// and frame_rg2 is kept visible.
				if (frame.getVisibility() == View.VISIBLE) {
					frame.scrollTo(
							0,
							getResources().getDimensionPixelSize(
									R.dimen.rank_banner_height));
					frame.setVisibility(View.GONE);
				}
				if (frame_rg2.getVisibility() == View.GONE) {
					frame_rg2.setVisibility(View.VISIBLE);
				}
			}
		}


	}

	public void onLoadComplete() {
		footer.setVisibility(View.GONE);
	}

	public void onLoadEnd() {
		footer.setVisibility(View.GONE);
		// end is never reset in this class, so onBottom stops firing for the life of the view.
		end = true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try {
			// Because a footer has been added, getAdapter returns the wrapping adapter, whose
			// count includes the footer. Any exception here, such as the one thrown when no
			// adapter is set yet, is swallowed.
			if (getAdapter().getCount() <= lastItem && !end) {
				footer.setVisibility(View.VISIBLE);
				if (refreshListener != null) {
					refreshListener.onBottom();
				}
			}
		} catch (Exception exception) {

		}
	}

}
