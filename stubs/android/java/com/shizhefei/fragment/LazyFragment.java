// Stand-in for the com.shizhefei library, which no registry serves.
package com.shizhefei.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the com.shizhefei fragment library, which no registry serves: a fragment whose view
 * is built only when it first becomes visible to the user. onCreateView returns an empty container;
 * onCreateViewLazy runs once on the first visibility (the ViewPager's visible hint, which is true for
 * a fragment outside a pager), onFragmentStartLazy each time the page comes into view while resumed,
 * onDestroyViewLazy when the view goes.
 */
public class LazyFragment extends Fragment {
	private LayoutInflater inflater;
	private FrameLayout layout;
	private View contentView;
	private Bundle savedInstanceState;
	private boolean isInit;
	private boolean isStart;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.savedInstanceState = savedInstanceState;
		layout = new FrameLayout(inflater.getContext());
		if (getUserVisibleHint()) {
			init();
		}
		return layout;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser) {
			isStart = false;
		} else if (layout != null) {
			if (!isInit) {
				init();
			}
			if (isResumed()) {
				start();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isInit && getUserVisibleHint()) {
			start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isStart = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isInit) {
			onDestroyViewLazy();
		}
		isInit = false;
		isStart = false;
		layout = null;
		contentView = null;
	}

	private void init() {
		isInit = true;
		onCreateViewLazy(savedInstanceState);
	}

	private void start() {
		if (!isStart) {
			isStart = true;
			onFragmentStartLazy();
		}
	}

	protected void onCreateViewLazy(Bundle savedInstanceState) {
	}

	protected void onFragmentStartLazy() {
	}

	protected void onDestroyViewLazy() {
	}

	public void setContentView(int layoutResID) {
		layout.removeAllViews();
		contentView = inflater.inflate(layoutResID, layout, false);
		layout.addView(contentView);
	}

	public View findViewById(int id) {
		return contentView.findViewById(id);
	}
}
