/*
 * Supplies a ViewPager with a fixed set of six slide images loaded from resources. Pages stay
 * empty until loadBanners fills the list. Each page inflates a banner layout and shows its slide
 * in the layout's second image view. The inflated view is also the key the pager uses to match and
 * remove pages.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garterex.mycity.R;

import java.util.ArrayList;

public class DashboardBannerAdapter extends PagerAdapter {
	private final float density;
	private final Drawable defaultBanner;
	private final LayoutInflater inflater;
	private ArrayList<Drawable> banners;
	private Context context;
	private int screenWidth;

	public DashboardBannerAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		defaultBanner = context.getResources().getDrawable(
				R.drawable.default_banner);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		density = metrics.density;
		screenWidth = metrics.widthPixels;
	}

	@Override
	public int getCount() {
		// Zero until loadBanners runs, so the pager creates no pages before then.
		return banners == null ? 0 : banners.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without attaching, because instantiateItem must add the page to the container
		// itself, which it does below.
		View rlt = inflater.inflate(R.layout.dashboard_banner_layout,
				container, false);

		ImageView banner = (ImageView) rlt.findViewById(R.id.imgBanner);
		// Each page hides the first image view and shows the slide in the second one.
		banner.setVisibility(View.GONE);
		ImageView banner2 = (ImageView) rlt.findViewById(R.id.imgHowItworks);
		banner2.setVisibility(View.VISIBLE);
		banner2.setImageDrawable(banners.get(position));
		container.addView(rlt);

		// The returned key is the page view itself, which both isViewFromObject and destroyItem
		// rely on.
		return rlt;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return object == view;
	}

	/**
	 * Replaces the list with six slides in a fixed order. It does not call notifyDataSetChanged,
	 * so a pager already bound to this adapter needs that call before it shows them.
	 */
	public void loadBanners() {

		banners =  new ArrayList<Drawable>();
	
		banners.add(context.getResources().getDrawable(R.drawable.slide_1));
		banners.add(context.getResources().getDrawable(R.drawable.slide_2));
		banners.add(context.getResources().getDrawable(R.drawable.slide_3));
		banners.add(context.getResources().getDrawable(R.drawable.slide_4));
		banners.add(context.getResources().getDrawable(R.drawable.slide_5));
		banners.add(context.getResources().getDrawable(R.drawable.slide_6));
	}
}
