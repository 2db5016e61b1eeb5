/*
 * Shows a list of newspapers from a list of NewsDetail items passed in under
 * extra_news_detail_model, handing it to NewspaperAdapter behind a single ListView.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garterex.mycity.R;
import com.garterex.mycity.ui.adapter.NewspaperAdapter;
import com.garterex.mycity.webservices.model.response.news.NewsDetail;

import java.util.ArrayList;

public class NewsPapersFragment extends Fragment {

    private ArrayList<NewsDetail> newsDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newspapers, container, false);
        try {
            // Any exception here, such as a missing arguments bundle, falls back to the saved
            // state under the same key; with no saved state either, that call throws.
            newsDetails = getArguments().getParcelableArrayList("extra_news_detail_model");
        } catch (Exception e) {
            e.printStackTrace();
            newsDetails = savedInstanceState.getParcelableArrayList("extra_news_detail_model");
        }
        ListView listView = (ListView) view.findViewById(R.id.newspapersList);
        NewspaperAdapter adapter = new NewspaperAdapter(getActivity());
        adapter.setNewsList(newsDetails);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroy() {
        // Passes the arguments bundle to onSaveInstanceState before the base teardown runs.
        onSaveInstanceState(getArguments());
        super.onDestroy();
    }
}
