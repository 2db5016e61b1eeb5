/*
 * Shows a three-item menu and, on tap, opens either an RSS news list or a wheeler-type options
 * screen, depending on the option string the fragment was created with. onCreateView reads that
 * option from the "extra_whats_around_option" argument. For "Drives Park" it relabels the first
 * two items and hides the third. onClick checks connectivity first. "Career India" leads to
 * NewsListFragment with a feed URL, and any other option leads to NewsOptionsFragment with a
 * wheeler type; both are shown through DashboardActivity.showFragment, so the host activity must
 * be a DashboardActivity.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.DeviceInfo;

public class CareerOptionsFragment extends Fragment implements View.OnClickListener{
	/**
	 * optionName is set in onCreateView; detailUrl is set only in the "Career India" branch of
	 * onClick and then passed on.
	 */
	String optionName,detailUrl;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_careeroption, container, false);
		
		v.findViewById(R.id.txvAdmission).setOnClickListener(this);
		v.findViewById(R.id.txvNewsCareer).setOnClickListener(this);
		v.findViewById(R.id.txvtimeTable).setOnClickListener(this);
		// The arguments must exist and hold this key, otherwise the equalsIgnoreCase call below
		// throws a NullPointerException.
		optionName=getArguments().getString("extra_whats_around_option");
		
		// The match ignores case, so "drives park" also switches to the two-item wheeler layout.
		if(optionName.equalsIgnoreCase("Drives Park")){
			TextView txvTwominusAdmission=(TextView)v.findViewById(R.id.txvAdmission);
			TextView txtPlusview=(TextView)v.findViewById(R.id.txvNewsCareer);
			v.findViewById(R.id.txvtimeTable).setVisibility(View.GONE);
			((TextView)v.findViewById(R.id.txvHeading)).setText("Drives Park");
			txvTwominusAdmission.setText("Two Wheelers");
			txtPlusview.setText("Four Wheelers");
		}
		
		return v;
	}

	@Override
	public void onClick(View v) {
		// When offline, only a dialog is shown, its callback does nothing, and no fragment is
		// opened.
		if(!DeviceInfo.isNetworkConnected(getActivity())){
			AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener(){

				@Override
				public void onStringSelected(String item) {
					
				}});
		}else{
			// Each of the three items maps to an RSS feed plus the detail URL prefix that the news
			// list receives.
			if(optionName.equalsIgnoreCase("Career India")){
				// An id that matches none of the cases leaves url empty and detailUrl holding its
				// previous value.
				String url="";
			switch(v.getId()){
			case R.id.txvAdmission:
				url="http://www.careerindia.com/rss/education-admissions-fb.xml";
				detailUrl="www.careerindia.com/news/admissions/";
				break;
			case R.id.txvNewsCareer:
				url="http://www.careerindia.com/rss/education-news-fb.xml";
				detailUrl="www.careerindia.com/news/";
				break;
			case R.id.txvtimeTable:
				url="http://www.careerindia.com/rss/education-exam-time-table-fb.xml";
				detailUrl="www.careerindia.com/news/exam-time-table/";
				break;
			}
			
			Bundle bundle=new Bundle();
			bundle.putString("extra_web_url", url);
			bundle.putString("extra_detail_url", detailUrl);
			bundle.putString("extra_rss_lang", "english");
			bundle.putString("extra_whats_around_option", optionName);
			
			((DashboardActivity)getActivity()).showFragment(new NewsListFragment(), "tag_national_news_list_fragment",bundle);
		}else{
			// Every option other than "Career India" takes this branch; an id outside the two
			// cases sends an empty wheelerType.
			String wheelerType="";
			switch(v.getId()){
			case R.id.txvAdmission:
				wheelerType="two";
				break;
			case R.id.txvNewsCareer:
				wheelerType="four";
				break;
			}
			
			Bundle bundle=new Bundle();
			bundle.putString("wheelertype", wheelerType);
			bundle.putString("extra_whats_around_option", optionName);
			
			((DashboardActivity)getActivity()).showFragment(new NewsOptionsFragment(), "tag_national_news_list_fragment",bundle);
				
		}
		}
	}
}
