// Replacement of andbase's AbPlayView for this project: a horizontal pager whose pages are added with
// addView(View); startPlay() turns to the next page every few seconds on the main thread.
package com.ab.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AbPlayView extends ViewPager {
	private final List<View> pages = new ArrayList<View>();
	private final Runnable turn = new Runnable() {
		public void run() {
			if (pages.size() > 1) {
				setCurrentItem((getCurrentItem() + 1) % pages.size(), true);
			}
			postDelayed(this, 3000);
		}
	};

	public AbPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new PagerAdapter() {
			public int getCount() { return pages.size(); }

			public boolean isViewFromObject(View view, Object object) { return view == object; }

			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.get(position);
				AbPlayView.super.addView(page);
				return page;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				removeView((View) object);
			}
		});
	}

	/** Adds a page. */
	@Override
	public void addView(View page) {
		pages.add(page);
		getAdapter().notifyDataSetChanged();
	}

	public void startPlay() {
		removeCallbacks(turn);
		postDelayed(turn, 3000);
	}
}
