/*
 * Extends WhatsAroundFragment to reuse its loadNews and maps each of three option views to a
 * NEWSTYPE value that travels with the picked date.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringReadyListener;
import com.garterex.mycity.enums.NEWSTYPE;
import com.garterex.mycity.ui.dialog.DatePickerDialogFragment;

/**
 * Entry screen with three news types; each tap opens the same date picker dialog, and the picked
 * date loads that type through WhatsAroundFragment.loadNews.
 */
public class NewsTypeFragment extends WhatsAroundFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        view.findViewById(R.id.txvLatestNews).setOnClickListener(this);
        view.findViewById(R.id.txvNewsPapers).setOnClickListener(this);
        view.findViewById(R.id.txvMagazines).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {

        // Only the three option views register this listener, so the default case only matters if
        // another view is wired up later.
        switch (v.getId()) {

            case R.id.txvLatestNews:
                openDatePicker(NEWSTYPE.LATEST);
                break;

            case R.id.txvNewsPapers:
                openDatePicker(NEWSTYPE.NEWSPAPER);
                break;

            case R.id.txvMagazines:
                openDatePicker(NEWSTYPE.MAGAZINE);
                break;

            default:
                break;
        }
    }

    /**
     * The type is final so the anonymous listener can capture it; the date picker knows nothing
     * about the news type and returns only a string, which is paired with the type when the
     * callback fires.
     */
    private void openDatePicker(final NEWSTYPE newstype) {
        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        dialogFragment.setOnStringReadyListener(new OnStringReadyListener() {
            @Override
            public void onStringReady(String selection) {
                loadNews(selection, newstype);
            }
        });
        // Uses the fragment manager that holds this fragment, under a fixed tag, so each tap adds
        // a fresh dialog instance.
        dialogFragment.show(getFragmentManager(), "tag_dialog_date_picker");
    }
}
