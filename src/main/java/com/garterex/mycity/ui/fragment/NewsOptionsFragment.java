package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.ui.activity.DashboardActivity;

import java.util.Locale;

/**
 * Language choice, English or Hindi, for a "What's around" topic (extra_whats_around_option).
 * National News goes on to its topic list in NewsCategoryFragment; any other topic to the feed
 * list of NewsListFragment, with the arguments this screen was given and the topic's feed.
 */
public class NewsOptionsFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_careeroption, container, false);
        ((TextView) v.findViewById(R.id.txvHeading)).setText(getArguments().getString("extra_whats_around_option"));
        ((TextView) v.findViewById(R.id.txvAdmission)).setText("English");
        ((TextView) v.findViewById(R.id.txvNewsCareer)).setText("Hindi");
        v.findViewById(R.id.txvtimeTable).setVisibility(View.GONE);
        v.findViewById(R.id.txvAdmission).setOnClickListener(this);
        v.findViewById(R.id.txvNewsCareer).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle(getArguments());
        bundle.putString("extra_rss_lang", v.getId() == R.id.txvAdmission ? "english" : "hindi");
        if ("National News".equals(bundle.getString("extra_whats_around_option"))) {
            ((DashboardActivity) getActivity()).showFragment(new NewsCategoryFragment(), "tag_national_news_category_fragment", bundle);
        } else {
            bundle.putString("extra_web_url", feedUrl(bundle));
            ((DashboardActivity) getActivity()).showFragment(new NewsListFragment(), "tag_national_news_list_fragment", bundle);
        }
    }

    /**
     * The topic's feed in the chosen language, named as the health feed is
     * (http://www.boldsky.com/rss/boldsky-health-fb.xml): "Home and Garden" is home-garden, and
     * Drives Park is two-wheelers or four-wheelers after its "wheelertype".
     */
    private String feedUrl(Bundle args) {
        String option = args.getString("extra_whats_around_option");
        String topic = option.equals("Drives Park") ? args.getString("wheelertype") + "-wheelers"
                : option.toLowerCase(Locale.ROOT).replace(" tips", "").replace(" and ", "-").replace(' ', '-');
        return "english".equals(args.getString("extra_rss_lang")) ? "http://www.boldsky.com/rss/boldsky-" + topic + "-fb.xml"
                : "http://hindi.boldsky.com/rss/hindi-boldsky-" + topic + "-fb.xml";
    }
}
