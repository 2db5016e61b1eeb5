/*
 * Binds RSS news items to rows that show a title, a date, and either a remote image or a colored
 * letter tile. The language and category given at construction apply to every row. "marathi"
 * switches titles to a bundled font, and the Horoscope category always shows the letter tile
 * instead of an image. Rows stay empty until setItems supplies the list.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.imageloader.ImageLoader;
import com.garterex.mycity.webservices.model.response.RSSItemOwned;

import java.util.ArrayList;

public class RssNewsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<RSSItemOwned> items;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	/**
	 * Holds the constructor's item argument and is compared only against "marathi".
	 */
	private String language = "";
	private String category;
	private Typeface typeface;

	public RssNewsAdapter(Context context, String item, String category) {

		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.language = item;
		this.category = category;

		// Loaded once per adapter so all rows share one Typeface instead of reading the asset on
		// each bind.
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/marathi.ttf");
	}

	public void setItems(ArrayList<RSSItemOwned> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested before setItems runs.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		/* Set holder pattern for listView here */
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.list_item_national_news,
					parent, false);

			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.txvTitle);

			viewHolder.newsImageView = (ImageView) convertView
					.findViewById(R.id.imgNewsList);

			viewHolder.dateView = (TextView) convertView
					.findViewById(R.id.txvDateNews);
			viewHolder.defaultImageView = (TextView) convertView
					.findViewById(R.id.default_img_news_list);

			viewHolder.imageContainer = (LinearLayout) convertView
					.findViewById(R.id.llImgNews);

			// The image loader is fetched when the first row is inflated, which always happens
			// before any image load below.
			imageLoader = MyCityApplication.getImageLoader(context);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		RSSItemOwned nationalnews = items.get(position);

		// The language is fixed per adapter, so either every row gets the font or none does.
		if (language.equals("marathi")) {
			viewHolder.titleView.setTypeface(typeface);
		}
		viewHolder.titleView.setText(nationalnews.getTitle());
		viewHolder.dateView.setText(nationalnews.getDate());

		if (nationalnews.getImgUrl() != null
				&& !nationalnews.getImgUrl().equals("")) {

			viewHolder.defaultImageView.setVisibility(View.GONE);
			viewHolder.newsImageView.setVisibility(View.VISIBLE);

			imageLoader.setStubImage(R.drawable.loading_image);

			// Spaces in the URL are encoded before loading, e.g. "a b.jpg" becomes "a%20b.jpg".
			imageLoader.displayImage(nationalnews.getImgUrl()
					.replace(" ", "%20"), viewHolder.newsImageView);
		} else {

			viewHolder.newsImageView.setVisibility(View.GONE);
			viewHolder.defaultImageView.setVisibility(View.VISIBLE);
			// Without an image, the tile shows the title's first character.
			viewHolder.defaultImageView.setText(nationalnews.getTitle()
					.charAt(0) + "");
		}

		// Tile color follows position, with the checks in this order: 0, 4, 8 orange; 3, 6, 9
		// blue; 2, 10 red; 1, 5, 7 green. Multiples of 4 win over multiples of 3, so 12 is orange.
		// The color is set on every bind so a recycled row never keeps an old one.
		if (position % 4 == 0) {
			viewHolder.defaultImageView.setBackgroundColor(context
					.getResources().getColor(R.color.holo_orange_light));
		} else if (position % 3 == 0) {
			viewHolder.defaultImageView.setBackgroundColor(context
					.getResources().getColor(R.color.holo_blue_dark));
		} else if (position % 2 == 0) {
			viewHolder.defaultImageView.setBackgroundColor(context
					.getResources().getColor(R.color.holo_red_light));
		} else {
			viewHolder.defaultImageView.setBackgroundColor(context
					.getResources().getColor(R.color.holo_green_light));
		}

		// Horoscope items override the image branch above and always show the letter tile, even
		// when an image URL exists.
		if (category.equalsIgnoreCase("Horoscope")) {
			viewHolder.newsImageView.setVisibility(View.GONE);
			viewHolder.defaultImageView.setVisibility(View.VISIBLE);
			viewHolder.defaultImageView.setText(nationalnews.getTitle()
					.charAt(0) + "");
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only on first inflation.
	 */
	class ViewHolder {
		TextView titleView;
		ImageView newsImageView;
		TextView defaultImageView;
		LinearLayout imageContainer;
		TextView dateView;
	}
}
