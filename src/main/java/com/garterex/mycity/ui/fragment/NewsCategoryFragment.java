/*
 * Lets the user pick a news topic or a star sign from twelve fixed text views and turns the tap
 * into a feed URL. onCreateView reads the language and category from the fragment arguments and
 * relabels or hides views to match. onClick then checks connectivity, has selectEnglishUrl or
 * selectHindiUrl store a URL in selectedUrl, and acts on the category. For National News it hands
 * the URL, language and category to NewsListFragment through DashboardActivity; for Horoscope it
 * fetches the feed with RssFeedTask and opens NationalNewsDetailFragment on the first item. The
 * same view ids serve both categories, so each view's label and its URL mapping must be kept in
 * step.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnRssItemsLoadedListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.response.RSSItemOwned;
import com.garterex.mycity.webservices.task.RssFeedTask;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Must be hosted by DashboardActivity, because onClick casts getActivity() to it to swap
 * fragments, and must receive arguments carrying extra_rss_lang and extra_whats_around_option.
 */
public class NewsCategoryFragment extends Fragment implements View.OnClickListener {

    /**
     * Each view field is named after a news topic, but in the Horoscope category the same view
     * stands for a star sign; for example topStoriesView is Aries and healthView is Sagittarius.
     */
    TextView topStoriesView;

    TextView technologyView;

    TextView indiaView;

    TextView scienceView;

    TextView worldView;

    TextView healthView;

    TextView businessView;

    TextView moreTopStoriesView;

    TextView sportsView;

    /**
     * In National News this view opens the cricket feed and in Horoscope the Aquarius feed;
     * horoscope2View likewise opens money news or Pisces.
     */
    TextView horoscope1View;

    TextView entertainmentView;

    TextView horoscope2View;

    /**
     * Holds the list from the latest Horoscope fetch; only its first item is ever passed on.
     */
    private ArrayList<RSSItemOwned> rssItems;

    /**
     * English National News feeds, one per topic; only selectEnglishUrl reads them.
     */
    private String businessUrl = "https://news.google.co.in/news?cf=all&hl=en&pz=1&ned=in&topic=b&output=rss";

    private String indiaUrl = "https://news.google.co.in/news?cf=all&hl=en&ned=in&topic=n&output=rss";

    private String worldUrl = "https://news.google.co.in/news?cf=all&hl=en&ned=in&topic=w&output=rss";

    private String topStoriesUrl = "http://news.google.co.in/news?cf=all&hl=en&pz=1&ned=in&topic=all&output=rss";

    private String technologyUrl = "https://news.google.co.in/news?cf=all&hl=en&pz=1&ned=in&topic=tc&output=rss";

    private String entertainmentUrl = "https://news.google.co.in/news?cf=all&hl=en&pz=1&ned=in&topic=e&output=rss";

    private String healthUrl = "https://news.google.co.in/news?cf=all&hl=en&pz=1&ned=in&topic=h&output=rss";

    private String moreTopStoriesUrl = "https://news.google.co.in/news?cf=all&hl=en&pz=1&ned=in&topic=m&output=rss";

    private String sportsUrl = "https://news.google.co.in/news?cf=all&hl=en&pz=1&ned=in&topic=s&output=rss";

    private String scienceUrl = "https://news.google.co.in/news?cf=all&hl=en&pz=1&ned=in&topic=snc&output=rss";

    /**
     * The cricket and money feeds are reached through horoscope1View and horoscope2View in English
     * National News.
     */
    private String cricketNewsUrl = "http://www.oneindia.com/rss/news-sports-cricket-fb.xml";

    private String moneyNewsUrl = "http://www.goodreturns.in/rss/money-news-fb.xml";

    /*
     * ================================================================================================================
     * = Hindi News urls ===
	 * ================================================================================================================
	 */

    // Business
    private String hindiBusinessUrl = "https://news.google.co.in/news?cf=all&hl=hi&ned=hi_in&topic=b&output=rss";

    // India
    private String hindiIndiaUrl = "https://news.google.co.in/news?cf=all&hl=hi&ned=hi_in&topic=n&output=rss";

    // World
    private String hindiWorldUrl = "https://news.google.co.in/news?cf=all&hl=hi&ned=hi_in&topic=w&output=rss";

    // Top Stories
    private String hindiTopStoriesUrl = "https://news.google.co.in/news?cf=all&hl=hi&ned=hi_in&output=rss";

    // Entertainment
    private String hindiEntertainmentUrl = "https://news.google.co.in/news?cf=all&hl=hi&ned=hi_in&topic=e&output=rss";

    // More Top stories
    private String hindiMoreTopStoriesUrl = "https://news.google.co.in/news?cf=all&hl=hi&ned=hi_in&topic=m&output=rss";

    // Sports
    private String hindiSportsUrl = "https://news.google.co.in/news?cf=all&hl=hi&ned=hi_in&topic=s&output=rss";

    // Money
    private String hindiMoneyUrl = "http://hindi.goodreturns.in/rss/hindi-money-news-fb.xml";

    // Cricket
    private String hindiCricketUrl = "http://hindi.thatscricket.com/rss/hindi-thatscricket-news-fb.xml";

    /*
     * ========================================================================
     * === AstrologyUrls ===
     * ========================================================================
     * ===
	 */

    // Aquarius Horoscope Astro
    private String aquariusHoroscopeUrl = "http://astrobix.com/feeds/rashiaquarius";

    // Taurus Horoscope
    private String taurusUrl = "http://astrobix.com/feeds/rashitaurus";

    // Aries
    private String ariesUrl = "http://astrobix.com/feeds/rashiaries";

    // Gemini
    private String geminiUrl = "http://astrobix.com/feeds/rashigemini";

    // Cancer
    private String cancerUrl = "http://astrobix.com/feeds/rashicancer";

    // Leo
    private String leoUrl = "http://astrobix.com/feeds/rashileo";

    // Virgo
    private String virgoUrl = "http://astrobix.com/feeds/rashivirgo";

    // Libra
    private String libraUrl = "http://astrobix.com/feeds/rashilibra";

    // Scorpio
    private String scorpioUrl = "http://astrobix.com/feeds/rashiscorpio";

    // Sagittarius
    private String sagittariusUrl = "http://astrobix.com/feeds/rashisagittarius";

    // Capricorn
    private String capricornUrl = "http://astrobix.com/feeds/rashicapricorn";

    // Aquarius
    private String aquariusFeedUrl = "http://astrobix.com/feeds/rashiaquarius";

    // Pisces
    private String piscesUrl = "http://astrobix.com/feeds/rashipisces";

    /**
     * Written by selectEnglishUrl or selectHindiUrl and read by onClick right after; it starts
     * empty and keeps its value between clicks, so a click that matches no case reuses the
     * previous URL.
     */
    String selectedUrl = "";

    /**
     * Expected to be "hindi" or "english"; it picks both the labels and the URL table.
     */
    String rssLanguage = "";

    /**
     * Expected to be "National News" or "Horoscope"; any other value leaves the labels as inflated
     * and makes onClick do nothing after the network check.
     */
    String newsCategory = "";

    /**
     * Inflates the option layout, wires all twelve views to onClick, keeps references for
     * relabelling, then applies the labels for the language and category from the arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_news_category_type_option, container, false);
        // A view left out here would never reach onClick and so could never select a URL.
        view.findViewById(R.id.txvTopStories).setOnClickListener(this);
        view.findViewById(R.id.txvIndia).setOnClickListener(this);
        view.findViewById(R.id.txvWorld).setOnClickListener(this);
        view.findViewById(R.id.txvBsns).setOnClickListener(this);
        view.findViewById(R.id.txvSports).setOnClickListener(this);
        view.findViewById(R.id.txvEntertainment).setOnClickListener(this);
        view.findViewById(R.id.txvScience).setOnClickListener(this);
        view.findViewById(R.id.txvTechnology).setOnClickListener(this);
        view.findViewById(R.id.txvhealth).setOnClickListener(this);
        view.findViewById(R.id.txvMoreTopStories).setOnClickListener(this);
        view.findViewById(R.id.txvHoroscope2).setOnClickListener(this);
        view.findViewById(R.id.txvHoroscope1).setOnClickListener(this);

        topStoriesView = (TextView) view.findViewById(R.id.txvTopStories);
        indiaView = (TextView) view.findViewById(R.id.txvIndia);
        worldView = (TextView) view.findViewById(R.id.txvWorld);
        businessView = (TextView) view.findViewById(R.id.txvBsns);
        sportsView = (TextView) view.findViewById(R.id.txvSports);
        entertainmentView = (TextView) view
                .findViewById(R.id.txvEntertainment);
        moreTopStoriesView = (TextView) view
                .findViewById(R.id.txvMoreTopStories);
        technologyView = (TextView) view.findViewById(R.id.txvTechnology);
        scienceView = (TextView) view.findViewById(R.id.txvScience);
        healthView = (TextView) view.findViewById(R.id.txvhealth);
        horoscope1View = (TextView) view.findViewById(R.id.txvHoroscope1);
        horoscope2View = (TextView) view.findViewById(R.id.txvHoroscope2);

        // Both argument strings must be present: a missing bundle or key makes the equals calls
        // below throw a NullPointerException.
        rssLanguage = getArguments().getString("extra_rss_lang");
        newsCategory = getArguments().getString("extra_whats_around_option");

        // Matched case-sensitively here, while onClick ignores case, so a value such as "Hindi"
        // keeps the inflated labels yet still selects Hindi URLs.
        if (rssLanguage.equals("hindi")) {
            setHindiLabels();
        } else if (rssLanguage.equals("english")) {
            setEnglishHoroscopeLabels();
        }
        return view;
    }

    /**
     * Relabels the views in Hindi for the current category; any other category leaves the layout
     * labels unchanged.
     */
    private void setHindiLabels() {
        // Technology, science and health are hidden because the Hindi URL table has no feed for
        // them.
        if (newsCategory.equals("National News")) {
            technologyView.setVisibility(View.GONE);
            scienceView.setVisibility(View.GONE);
            healthView.setVisibility(View.GONE);
            topStoriesView.setText("सुर्खियां");
            indiaView.setText("भारत");
            worldView.setText("विश्व ");
            businessView.setText("व्यवसाय ");
            sportsView.setText("खेलकूद ");
            entertainmentView.setText("मनोरंजन ");
            moreTopStoriesView.setText("और सुर्खियां ");
            // In this category the two horoscope views carry cricket and money, matching
            // hindiCricketUrl and hindiMoneyUrl in selectHindiUrl.
            horoscope1View.setText("क्रिकेट ");
            horoscope2View.setText("पैसे");
        } else if (newsCategory.equals("Horoscope")) {
            horoscope1View.setVisibility(View.VISIBLE);
            horoscope2View.setVisibility(View.VISIBLE);
            topStoriesView.setText("मेष : March 21 - April 19");
            indiaView.setText("वृषभ : April 20 - May 20");
            worldView.setText("मिथुन : May 21 - June 20");
            scienceView.setText("वृश्चिक : October 23 - Nov. 21");
            technologyView.setText("तुला : Sept. 23 - October 22");
            healthView.setText("धनु : Nov. 22 - Dec. 21");
            businessView.setText("कर्क : June 21 - July 22");
            entertainmentView.setText("कन्या : August 23 - Sept. 22");
            sportsView.setText("सिंह : July 23 - August 22");
            horoscope1View.setText("कुम्भा : Jan. 20 - Feb. 18");
            moreTopStoriesView.setText("मकर : Dec. 22 - Jan. 19");
            horoscope2View.setText("मीन : Feb. 19 - March 20");
        }
    }

    private void setEnglishHoroscopeLabels() {
        // Left empty, so English National News shows the labels defined in the layout.
        if (newsCategory.equals("National News")) {

        } else if (newsCategory.equals("Horoscope")) {
            horoscope1View.setVisibility(View.VISIBLE);
            horoscope2View.setVisibility(View.VISIBLE);
            topStoriesView.setText("Aries: March 21 - April 19");
            indiaView.setText("Taurus: April 20 - May 20");
            worldView.setText("Gemini: May 21 - June 20");
            scienceView.setText("Scorpio: October 23 - Nov. 21");
            technologyView.setText("Libra: Sept. 23 - October 22");
            healthView.setText("Sagittarius: Nov. 22 - Dec. 21");
            businessView.setText("Cancer: June 21 - July 22");
            entertainmentView.setText("Virgo: August 23 - Sept. 22");
            sportsView.setText("Leo: July 23 - August 22");
            horoscope1View.setText("Aquarius: Jan. 20 - Feb. 18");
            moreTopStoriesView.setText("Capricorn: Dec. 22 - Jan. 19");
            horoscope2View.setText("Pisces: Feb. 19 - March 20");
        }

    }

    /**
     * Maps the clicked view id to an English feed URL for the current category and stores it in
     * selectedUrl; nothing is returned.
     */
    private void selectEnglishUrl(int id) {
        if (newsCategory.equals("National News")) {
            // An id with no case leaves selectedUrl as it was.
            switch (id) {
                case R.id.txvTopStories:
                    selectedUrl = topStoriesUrl;
                    break;

                case R.id.txvIndia:
                    selectedUrl = indiaUrl;
                    break;

                case R.id.txvWorld:
                    selectedUrl = worldUrl;
                    break;

                case R.id.txvBsns:
                    selectedUrl = businessUrl;

                    break;

                case R.id.txvSports:
                    selectedUrl = sportsUrl;
                    break;

                case R.id.txvEntertainment:
                    selectedUrl = entertainmentUrl;
                    break;

                case R.id.txvTechnology:
                    selectedUrl = technologyUrl;
                    break;

                case R.id.txvScience:
                    selectedUrl = scienceUrl;
                    break;

                case R.id.txvhealth:
                    selectedUrl = healthUrl;
                    break;

                case R.id.txvMoreTopStories:
                    selectedUrl = moreTopStoriesUrl;
                    break;

                // The horoscope views double as the cricket and money options in this category.
                case R.id.txvHoroscope1:
                    selectedUrl = cricketNewsUrl;
                    break;

                case R.id.txvHoroscope2:
                    selectedUrl = moneyNewsUrl;
                    break;
            }
        } else if (newsCategory.equals("Horoscope")) {
            // Aquarius feed is used when the id matches no sign
            selectedUrl = aquariusHoroscopeUrl;
            switch (id) {
                case R.id.txvTopStories:
                    selectedUrl = ariesUrl;

                    break;

                case R.id.txvIndia:
                    selectedUrl = taurusUrl;
                    break;

                case R.id.txvWorld:
                    selectedUrl = geminiUrl;
                    break;

                case R.id.txvBsns:
                    selectedUrl = cancerUrl;
                    break;

                case R.id.txvSports:
                    selectedUrl = leoUrl;
                    break;

                case R.id.txvEntertainment:
                    selectedUrl = virgoUrl;
                    break;

                case R.id.txvTechnology:
                    selectedUrl = libraUrl;
                    break;

                case R.id.txvScience:
                    selectedUrl = scorpioUrl;
                    break;

                case R.id.txvhealth:
                    selectedUrl = sagittariusUrl;
                    break;

                case R.id.txvMoreTopStories:
                    selectedUrl = capricornUrl;
                    break;

                case R.id.txvHoroscope1:
                    selectedUrl = aquariusFeedUrl;
                    break;

                case R.id.txvHoroscope2:
                    selectedUrl = piscesUrl;
                    break;
            }
        }
    }

    /**
     * Hindi counterpart of selectEnglishUrl; the Horoscope branch uses the same sign feeds as
     * English, and only the National News feeds differ.
     */
    private void selectHindiUrl(int id) {
        // There are no technology, science or health cases because setHindiLabels hides those
        // views in this category.
        if (newsCategory.equals("National News")) {
            switch (id) {
                case R.id.txvTopStories:

                    selectedUrl = hindiTopStoriesUrl;
                    break;

                case R.id.txvIndia:

                    selectedUrl = hindiIndiaUrl;
                    break;

                case R.id.txvWorld:

                    selectedUrl = hindiWorldUrl;
                    break;

                case R.id.txvBsns:

                    selectedUrl = hindiBusinessUrl;
                    break;

                case R.id.txvSports:

                    selectedUrl = hindiSportsUrl;
                    break;

                case R.id.txvEntertainment:

                    selectedUrl = hindiEntertainmentUrl;
                    break;

                case R.id.txvMoreTopStories:

                    selectedUrl = hindiMoreTopStoriesUrl;
                    break;

                case R.id.txvHoroscope1:

                    selectedUrl = hindiCricketUrl;
                    break;

                case R.id.txvHoroscope2:

                    selectedUrl = hindiMoneyUrl;
                    break;
            }
        } else if (newsCategory.equals("Horoscope")) {
            // Unlike the English branch there is no starting assignment, so an id outside these
            // cases keeps the previous selectedUrl.
            switch (id) {
                case R.id.txvTopStories:

                    selectedUrl = ariesUrl;

                    break;

                case R.id.txvIndia:

                    selectedUrl = taurusUrl;

                    break;

                case R.id.txvWorld:

                    selectedUrl = geminiUrl;

                    break;

                case R.id.txvBsns:

                    selectedUrl = cancerUrl;

                    break;

                case R.id.txvSports:

                    selectedUrl = leoUrl;

                    break;

                case R.id.txvEntertainment:

                    selectedUrl = virgoUrl;

                    break;

                case R.id.txvTechnology:

                    selectedUrl = libraUrl;

                    break;

                case R.id.txvScience:

                    selectedUrl = scorpioUrl;

                    break;

                case R.id.txvhealth:

                    selectedUrl = sagittariusUrl;

                    break;

                case R.id.txvMoreTopStories:

                    selectedUrl = capricornUrl;

                    break;

                case R.id.txvHoroscope1:

                    // Same address as aquariusFeedUrl, which the English mapping uses for this
                    // view.
                    selectedUrl = aquariusHoroscopeUrl;

                    break;

                case R.id.txvHoroscope2:

                    selectedUrl = piscesUrl;

                    break;
            }
        }
    }

    /**
     * Handles a tap on any option: when offline it shows a dialog and does nothing else; when
     * online it picks the URL, then either opens the news list or loads the horoscope feed.
     */
    @Override
    public void onClick(View v) {
        if (!DeviceInfo.isNetworkConnected(getActivity())) {
            AlertHelper.showMessageDialogWithCallback(getActivity(),
                    "Sorry",
                    getString(R.string.initial_network_message),
                    new OnStringSelectedListener() {

                        @Override
                        public void onStringSelected(String selectedString) {
                            // Any answer to the offline dialog closes the whole host activity, not
                            // just this fragment.
                            getActivity().finish();
                        }
                    });
        } else {

            int id = v.getId();

            // Ignores case here; a language that is neither value selects no URL, so selectedUrl
            // keeps its earlier or empty value.
            if (rssLanguage.equalsIgnoreCase("english")) {
                selectEnglishUrl(id);
            } else if (rssLanguage.equalsIgnoreCase("hindi")) {
                selectHindiUrl(id);
            }
            // Checked after URL selection, so the bundle and the task always see the URL picked
            // for this tap.
            if (newsCategory.equals("National News")) {
                // NewsListFragment receives the URL along with the language and category so it can
                // fetch and show the list itself.
                Bundle bundle = new Bundle();
                bundle.putString("extra_web_url", selectedUrl);
                bundle.putString("extra_rss_lang", rssLanguage);
                bundle.putString("extra_whats_around_option", newsCategory);
                ((DashboardActivity) getActivity()).showFragment(
                        new NewsListFragment(), "tag_national_news_list_fragment",
                        bundle);
            } else if (newsCategory.equals("Horoscope")) {
                // The horoscope feed is fetched here, not in a list screen, and only its first
                // item is shown; the language is passed so the task can parse the feed
                // accordingly.
                new RssFeedTask(getActivity(), new OnRssItemsLoadedListener() {

                    @Override
                    public void onRssItemsLoaded(ArrayList<RSSItemOwned> rssresponseModelList) {
                        LoadingDialog.dismiss();
                        try {
                            // An empty list makes get(0) throw, and a null list throws on access;
                            // both end in the catch, which shows the error toast.
                            rssItems = rssresponseModelList;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("extra_rss_list",
                                    (Serializable) rssItems.get(0));
                            bundle.putString("extra_detail_url", rssItems.get(0).getLink());
                            bundle.putString("extra_whats_around_option", newsCategory);
                            ((DashboardActivity) getActivity()).showFragment(
                                    new NationalNewsDetailFragment(), "tag_national_news_detail_fragment",
                                    bundle);
                        } catch (Exception e) {
                            // The loading dialog is already dismissed above, so a failure leaves
                            // only the toast on screen.
                            e.printStackTrace();
                            Toast.makeText(
                                    getActivity(),
                                    "Some error Occurred, please try again later",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                }, rssLanguage).execute(selectedUrl);

                // Shown right after the task is started and not cancellable by the user; the
                // listener's dismiss call is the only thing that closes it.
                LoadingDialog.show("Loading...", getActivity(), false);
            }

        }
    }
}
