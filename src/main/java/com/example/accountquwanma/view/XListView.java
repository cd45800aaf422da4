/*
 * Adds a header row whose content height follows the finger while the list is at its top. It also
 * adds a footer row that is hidden until setPullLoadEnable(true). Releasing the header taller than
 * its layout height starts a refresh, and a footer tap starts a load. The caller ends them with
 * stopRefresh and stopLoadMore.
 */
package com.example.accountquwanma.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.accountquwanma.R;

/**
 * A list with a pull-to-refresh header row (its one header) and a load-more footer. Pulling the
 * header past its height and releasing asks for a refresh; tapping the footer asks for more.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int NORMAL = 0;
	private static final int READY = 1;
	private static final int LOADING = 2;
	/**
	 * Finger travel is divided by this, so a 90 px pull opens the header 50 px.
	 */
	private static final float DRAG_RATE = 1.8f;

	private IXListViewListener mListener;
	/**
	 * −1 means no position is known yet. onTouchEvent fills it from whichever event comes first,
	 * in case ACTION_DOWN never reached this view.
	 */
	private float mLastY = -1;
	private View mHeaderView;
	private View mHeaderContent;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// The layout height is read before collapsing to 0. It is both the release threshold and
		// the height held while refreshing.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderHeight(0);
		// Not selectable, so the header is not treated as a clickable row.
		addHeaderView(mHeaderView, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		// Clears any load in progress so the footer shows its hint again.
		mPullLoading = false;
		setFooterState(NORMAL);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Only a running refresh is ended; otherwise the current pull state is left as is.
			setHeaderHeight(0);
			setHeaderState(NORMAL);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void startLoadMore() {
		// Repeated footer taps during a load do not call onLoadMore again.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// The height never goes negative, so pushing up past closed leaves the header at 0.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderProgress.setVisibility(state == LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(state == NORMAL ? R.string.xlistview_header_hint_normal
				: state == READY ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_loading);
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == LOADING ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = (ev.getRawY() - mLastY) / DRAG_RATE;
			mLastY = ev.getRawY();
			// The header only changes with the first row in view, and either when it is already
			// open or the pull is downward. Pushing up shrinks an open header first, and ordinary
			// list scrolling resumes once it is closed.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY));
				setHeaderState(getHeaderHeight() > mHeaderHeight ? READY : NORMAL);
				// Keeps the header as the first visible row while its height changes.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderHeight) {
				mPullRefreshing = true;
				setHeaderState(LOADING);
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
			// When a refresh starts, or one is already running, the header stays at full height;
			// otherwise it collapses.
			setHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
			break;
		}
		// The list's own scrolling still receives every event after the header handling.
		return super.onTouchEvent(ev);
	}
}
