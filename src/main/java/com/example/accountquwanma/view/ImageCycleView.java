/*
 * Takes a list of ADInfo entries and builds one ImageView page and one dot per entry. The caller's
 * listener loads each image and receives taps. A Handler moves to the next page every DELAY ms,
 * and the page-change listener updates the dots. Touches pause the cycle until the finger lifts,
 * and detaching the view stops it.
 */
package com.example.accountquwanma.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.accountquwanma.R;
import com.example.accountquwanma.entity.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An auto-advancing banner: one page per ADInfo with a row of dots; the pages turn every few
 * seconds while the cycle runs and not while a finger is on it.
 */
public class ImageCycleView extends LinearLayout {

	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);

		void displayImage(String imageURL, ImageView imageView);
	}

	private static final long DELAY = 4000;
	private ViewPager mPager;
	private LinearLayout mDots;
	private List<ImageView> mImages = new ArrayList<ImageView>();
	private Handler mHandler = new Handler();
	/**
	 * Going forward wraps to the first page. Example: with 3 images on page 2, (2+1) % 3 = 0. With
	 * one image or none, the runnable does not repost, so the cycle ends.
	 */
	private Runnable mCycle = new Runnable() {
		@Override
		public void run() {
			if (mImages.size() > 1) {
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mImages.size());
				mHandler.postDelayed(this, DELAY);
			}
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
		mPager = (ViewPager) findViewById(R.id.adv_pager);
		mDots = (LinearLayout) findViewById(R.id.viewGroup);
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	public void setImageResources(final ArrayList<ADInfo> infos,
			final ImageCycleViewListener listener) {
		mImages.clear();
		mDots.removeAllViews();
		// Dots are 8 dp square with 4 dp of margin on each side. They stay blank until showDot
		// sets their images.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < infos.size(); i++) {
			final int position = i;
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onImageClick(infos.get(position), position, v);
				}
			});
			listener.displayImage(infos.get(i).getUrl(), iv);
			mImages.add(iv);
			LayoutParams lp = new LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			mDots.addView(new ImageView(getContext()), lp);
		}
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mImages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mImages.get(position));
				return mImages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Marks the first dot directly, since setting the adapter may not report a page selection
		// for page 0.
		showDot(0);
		startImageCycle();
	}

	private void showDot(int position) {
		for (int i = 0; i < mDots.getChildCount(); i++) {
			((ImageView) mDots.getChildAt(i)).setImageResource(i == position
					? R.drawable.banner_dian_focus : R.drawable.banner_dian_blur);
		}
	}

	public void startImageCycle() {
		// Removing first leaves only one pending advance, so repeated starts never speed up the
		// cycle.
		mHandler.removeCallbacks(mCycle);
		mHandler.postDelayed(mCycle, DELAY);
	}

	public void pushImageCycle() {
		mHandler.removeCallbacks(mCycle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			pushImageCycle();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			startImageCycle();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		pushImageCycle();
		super.onDetachedFromWindow();
	}
}
