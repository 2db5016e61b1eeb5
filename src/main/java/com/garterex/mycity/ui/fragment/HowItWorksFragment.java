/*
 * Rotates a banner pager on its own: after five seconds on a page it moves forward one page, going
 * from the last page back to the first. Every page selection, from a swipe or from the timer,
 * cancels the pending advance and schedules a new one, so the loop keeps itself going. onStop
 * halts it and onResume starts it again when there are banners.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garterex.mycity.R;
import com.garterex.mycity.ui.adapter.DashboardBannerAdapter;

public class HowItWorksFragment extends Fragment {
	private DashboardBannerAdapter adapter;
	ViewPager pager;
	private Handler handler;
	int currentPosition = 0;
	Runnable autoScrollTask = new Runnable() {

		@Override
		public void run() {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Example with three banners: from position 2 the next is 3, which equals
					// getCount(), so the pager goes to 0.
					int newPosition = currentPosition + 1;
					// wrap around to the first page after the last one
					if (newPosition == adapter.getCount()) {
						newPosition = 0;
					}
					pager.setCurrentItem(newPosition);
				}
			});
		}
	};
	private void scheduleAutoScroll() {
		try {
			// Removing first keeps at most one advance pending, so repeated selections never stack
			// timers.
			handler.removeCallbacks(autoScrollTask);
			handler.postDelayed(autoScrollTask, 5000);
		} catch (Exception e) {
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.howitworks, container, false);
		handler = new Handler();
		adapter = new DashboardBannerAdapter(getActivity());
		pager = (ViewPager) layout.findViewById(R.id.HowItworksViewPager);
		adapter.loadBanners();
		adapter.notifyDataSetChanged();
		pager.setAdapter(adapter);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Tracking the selected page lets the timer advance from wherever a user swiped
				// to.
				currentPosition = (int) position;
				scheduleAutoScroll();

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onStop() {
		super.onStop();
		handler.removeCallbacks(autoScrollTask);
	}
	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null && adapter.getCount() > 0) {
			scheduleAutoScroll();
		}
	}
}
