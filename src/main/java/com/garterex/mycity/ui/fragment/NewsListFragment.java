/*
 * Builds the news list screen. The view and adapter are set up first; then an RssFeedTask fetches
 * the feed in the chosen language and fills the adapter. A loading dialog covers the screen until
 * the task reports back. The language, topic and detail URL from the arguments are carried on to
 * each item's detail screen.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnRssItemsLoadedListener;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.RssNewsAdapter;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.response.RSSItemOwned;
import com.garterex.mycity.webservices.task.RssFeedTask;

import java.util.ArrayList;

/**
 * Lists the items of the RSS feed extra_web_url; an item opens NationalNewsDetailFragment, whose
 * "Read more" goes to extra_detail_url, else to the item's link.
 */
public class NewsListFragment extends Fragment {

    private RssNewsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newspapers, container, false);
        final String language = getArguments().getString("extra_rss_lang");
        final String option = getArguments().getString("extra_whats_around_option");
        final String detailUrl = getArguments().getString("extra_detail_url");

        ListView listView = (ListView) view.findViewById(R.id.newspapersList);
        // The task listener later fills this same adapter, so the click handler always reads the
        // items currently shown.
        adapter = new RssNewsAdapter(getActivity(), language, option);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                RSSItemOwned item = (RSSItemOwned) adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_rss_list", item);
                bundle.putString("extra_rss_lang", language);
                bundle.putString("extra_whats_around_option", option);
                // A detail URL given to this screen applies to every item. Without one, each item
                // falls back to its own link.
                bundle.putString("extra_detail_url", detailUrl != null ? detailUrl : item.getLink());
                ((DashboardActivity) getActivity()).showFragment(new NationalNewsDetailFragment(),
                        "tag_national_news_detail_fragment", bundle);
            }
        });

        new RssFeedTask(getActivity(), new OnRssItemsLoadedListener() {
            @Override
            public void onRssItemsLoaded(ArrayList<RSSItemOwned> items) {
                // The dialog is dismissed first so that it goes away on failure too. A null list
                // means the feed could not be loaded, and only a toast is shown.
                LoadingDialog.dismiss();
                if (items == null) {
                    Toast.makeText(getActivity(), "Some error Occurred, please try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }, language).execute(getArguments().getString("extra_web_url"));
        // The dialog is shown once the task has started. The listener above is the only place that
        // dismisses it.
        LoadingDialog.show("Loading...", getActivity(), false);
        return view;
    }
}
