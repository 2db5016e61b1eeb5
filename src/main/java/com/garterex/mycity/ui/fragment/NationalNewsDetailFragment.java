/*
 * Displays one RSS news item: its title, an optional image, an HTML description reshaped for
 * display, its date, and a read-more link that opens detailUrl in a browser. Everything is filled
 * once in onCreateView from the item and options in the arguments, and the image is fetched
 * through the application's shared ImageLoader.
 */
package com.garterex.mycity.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.imageloader.ImageLoader;
import com.garterex.mycity.webservices.model.response.RSSItemOwned;

public class NationalNewsDetailFragment extends Fragment {

	private TextView titleView;
	private ImageView imageView;
	private TextView descriptionView;
	private TextView dateView;
	private TextView readMoreView;
	private ImageLoader imageLoader;
	private RSSItemOwned item;
	private String whatsAroundOption = "";
    /**
     * Address opened by the read-more link; it comes from the arguments, not from the item's own
     * link.
     */
    String detailUrl="";
	private String language;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_national_news_detail,
				container, false);

		// When getArguments() is null the call throws, and only the item is restored from the
		// saved state; language, the option and detailUrl keep their defaults.
		try {
			language = getArguments().getString("extra_rss_lang");
			whatsAroundOption = getArguments().getString("extra_whats_around_option");
			item = (RSSItemOwned) getArguments().getSerializable("extra_rss_list");
            detailUrl=getArguments().getString("extra_detail_url");
		} catch (Exception e) {
			item = (RSSItemOwned) savedInstanceState
					.getSerializable("extra_rss_list");
		}

		titleView = (TextView) root.findViewById(R.id.txvTitle);
		imageView = (ImageView) root.findViewById(R.id.imgNews);
		descriptionView = (TextView) root.findViewById(R.id.txvDescription);
		dateView = (TextView) root.findViewById(R.id.txvPubDate);
		readMoreView = (TextView) root.findViewById(R.id.txvReadMore);

		imageLoader = MyCityApplication.getImageLoader(getActivity());

		titleView.setText(item.getTitle());

		if (item.getImgUrl() != null && !item.getImgUrl().equals("")) {
			imageView.setVisibility(View.VISIBLE);
			imageLoader.setPlaceholder(R.drawable.loading_image);
			// Spaces are encoded before loading; for example, "news img.jpg" becomes
			// "news%20img.jpg".
			imageLoader.loadImage(item.getImgUrl().replace(" ", "%20"),
					imageView);
		} else {
			imageView.setVisibility(View.GONE);
		}

		// The Horoscope option always hides the image, even when the item has one.
		if (whatsAroundOption.equalsIgnoreCase("Horoscope")) {
			imageView.setVisibility(View.GONE);
		}

		if (item.getDescription() != null && !item.getDescription().equals("")) {
			descriptionView.setVisibility(View.VISIBLE);
			// Links become bold text; the part of the title before "-" is linked instead
			String text = item.getDescription().replace("<a href", "<b")
					.replace("</a>", "<//b>").replace("&lt;a href", "&lt;b")
					.replace("Astrobix.com:", "");
			try {
				int indexOf1Open = text.indexOf("<a href");
				int indexOf2end = text.indexOf("<//a>");
				String time = item.getTitle();
				// The name is the title text before the first "-", and every occurrence of it in
				// the text is wrapped in an empty link. For example, "Aries - Today" gives
				// "Aries". A title without "-" makes substring throw and leaves the text as it is.
				String name = time.substring(0, time.indexOf("-")).trim();
				text = text.replace(name, "<a href= \"\">" + name + "</a>");
			} catch (Exception e) {
			}

			// Drop the image markup in front of the first bold part
			try {
				// Removes everything from "img src" up to the first "<b>"; for example, indexes 5
				// and 40 drop characters 5 to 39. If either is missing, or "<b>" comes first,
				// substring throws and nothing is removed.
				int of = text.indexOf("img src");
				int end = text.indexOf("<b>");
				String imgText = text.substring(of, end);
				text = text.replace(imgText, "");
			} catch (Exception e) {
			}
			CharSequence st = Html.fromHtml(text);
			descriptionView.setText(st);
		} else {
			descriptionView.setVisibility(View.GONE);
		}

		if (item.getDate() != null && !item.getDate().equals("")) {
			dateView.setVisibility(View.VISIBLE);
			dateView.setText(item.getDate());
		} else {
			dateView.setVisibility(View.GONE);
		}

		// Visibility follows the item's link, while the click below opens detailUrl.
		if (item.getLink() != null && !item.getLink().equals("")) {
			readMoreView.setVisibility(View.VISIBLE);
		} else {
			readMoreView.setVisibility(View.GONE);
		}

		readMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String url =detailUrl;
				if(!detailUrl.startsWith("http://") && !detailUrl.startsWith("https://"))
					url = "http://" + detailUrl;

				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);

			}
		});

		return root;
	}
}
