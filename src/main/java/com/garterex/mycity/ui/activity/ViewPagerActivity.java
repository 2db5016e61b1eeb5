/*
 * Shows a list of image paths as swipeable, zoomable pages. The mode comes from the
 * extra_image_is_callback_needed value: -1, including when the extra is absent, uses the app's own
 * ImageLoader. Any other value uses Universal Image Loader with caching, and each completed load
 * starts a shared five-second countdown shown in timerText. onBackPressed turns that countdown
 * into the activity result. It returns RESULT_OK with the mode value once a countdown has
 * finished, and RESULT_CANCELED if a timer exists but none has finished. onPause and onResume
 * report lifecycle changes to MyCityApplication.
 */
package com.garterex.mycity.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.imageloader.ImageLoader;
import com.garterex.mycity.ui.widget.HackyViewPager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerActivity extends Activity {
	/**
	 * Drives both the page count and each page's image source.
	 */
	private ArrayList<String> imagePaths;
	/**
	 * -1 selects the normal flow; any other value is also passed back as the result extra.
	 */
	private int callbackMode;
	/**
	 * Only one of the two loaders is created, depending on callbackMode; the other stays null.
	 */
	private ImageLoader imageHelper;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private TextView timerText;
	/**
	 * Set true only in a countdown's onFinish and never reset, so one finished countdown makes any
	 * later back press return RESULT_OK.
	 */
	private boolean timerFinished = false;

	/**
	 * Only one timer for all pages: each completed load cancels the running countdown and starts a
	 * new one.
	 */
	protected CountDownTimer timer;

	private void setupDisplayOptions() {
		// Shows placeholders while loading and on an empty URI or failure, and caches images in
		// memory and on disk.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_image)
				.showImageForEmptyUri(R.drawable.images).cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.images)
				.build();
	}

	@Override
	public void onBackPressed() {

		// timer is null in the normal flow and before any image loads, so no result is set then
		// and super.onBackPressed finishes with the default result.
		if (timer != null) {
			timer.cancel();
			Intent intent = new Intent();
			if (timerFinished) {
				intent.putExtra("extra_image_is_callback_needed", callbackMode);
				setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_CANCELED, intent);
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);
		HackyViewPager mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		timerText = (TextView) findViewById(R.id.txvTimer);

		imagePaths = getIntent().getStringArrayListExtra(
				"extra_image_path_list");
		callbackMode = getIntent().getIntExtra("extra_image_is_callback_needed",
				-1);

		// The mode decides which loader and options exist; createPhotoView branches on the same
		// value.
		if (callbackMode == -1) {
			imageHelper = MyCityApplication.getImageLoader(this);
		} else {
			imageLoader = ((MyCityApplication) getApplication()).getUniversalImageLoader();
			setupDisplayOptions();
		}

		mViewPager.setAdapter(new ImagePagerAdapter());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyCityApplication.activityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyCityApplication.activityResumed();
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPhotoView(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public View createPhotoView(ViewGroup container, final int position) {
			// One new view per page; the adapter returns this view itself as the page key.
			PhotoView photoView = new PhotoView(container.getContext());

			if (callbackMode == -1) {
				System.out.println("Normal flow");
				imageHelper.setRequiredSize(1000);
				imageHelper.setLoadingImage(
						R.drawable.loading_image);
				imageHelper.displayImage(
						imagePaths.get(position), photoView);
			} else {
				System.out.println("Earn point flow");
				imageLoader.displayImage(imagePaths.get(position), photoView,
						displayOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingCancelled(String s, View view) {

							}

							@Override
							public void onLoadingStarted(String s, View view) {
								System.out.println("onLoadingStarted");
							}

							@Override
							public void onLoadingComplete(String s, View view,
									Bitmap bitmap) {

								// The countdown runs 5000 ms and ticks every 1000 ms; the text is
								// millisUntilFinished / 1000 in integer division, so 4990 ms left
								// shows "4".
								timerText
										.setVisibility(View.VISIBLE);
								if (timer != null) {
									timer.cancel();
								}
								timer = new CountDownTimer(
										5000, 1000) {

									public void onTick(
											long millisUntilFinished) {
										timerText
												.setText(""
														+ millisUntilFinished
														/ 1000);

									}

									public void onFinish() {
										timerText
												.setVisibility(View.GONE);
										timerFinished = true;
									}

								}.start();

								System.out.println("onLoadingComplete");

							}

							@Override
							public void onLoadingFailed(String s, View view,
									FailReason failReason) {
								System.out.println("onLoadingFailed");
							}
						}, null);
			}
			// Added at full size and returned, so isViewFromObject can match by identity and
			// destroyItem can remove the same object.
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}
	}

}
