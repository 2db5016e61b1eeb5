/*
 * Presents a menu of twelve items and routes each tap. A tap leads to a date picker that loads
 * newspapers, to an external browser, to a toast, or to another fragment that receives an
 * "extra_whats_around_option" bundle through DashboardActivity.showFragment. onCreate derives the
 * service URL and city id from the stored city parameter. loadNews posts a "News" request for the
 * picked date, chooses the latest news, newspapers or magazines from the reply according to its
 * NEWSTYPE, and opens NewsPapersFragment with the chosen list. In this fragment, only the
 * local-news item reaches loadNews, and it always passes NEWSPAPER.
 */
package com.garterex.mycity.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringReadyListener;
import com.garterex.mycity.enums.NEWSTYPE;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.dialog.DatePickerDialogFragment;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.NewsRequest;
import com.garterex.mycity.webservices.model.response.news.News;
import com.garterex.mycity.webservices.model.response.news.NewsDetail;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.util.ArrayList;

public class WhatsAroundFragment extends Fragment implements View.OnClickListener{

	/**
	 * Both fields are set in onCreate, before any click can call loadNews.
	 */
	private String serviceUrl,cityId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		serviceUrl="http://D"+AppPreferences.getCityIdParam(getActivity()).split("cityId=")[1]+".mycityapp.in/android/process_new.aspx";
		cityId=AppPreferences.getCityIdParam(getActivity()).split("cityId=")[1];
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_whats_around_options, container, false);
		
		v.findViewById(R.id.txvLocalNews).setOnClickListener(this);
		v.findViewById(R.id.txvCricketLiveScore).setOnClickListener(this);
		v.findViewById(R.id.txvNationalNews).setOnClickListener(this);
		v.findViewById(R.id.txvCityEvents).setOnClickListener(this);
		v.findViewById(R.id.txvHoroscope).setOnClickListener(this);
		v.findViewById(R.id.txvCareer).setOnClickListener(this);
		v.findViewById(R.id.txvHealthTips).setOnClickListener(this);
		v.findViewById(R.id.txvSmartTech).setOnClickListener(this);
		v.findViewById(R.id.txvDrivePark).setOnClickListener(this);
		v.findViewById(R.id.txvHomenGarden).setOnClickListener(this);
		v.findViewById(R.id.txvCookery).setOnClickListener(this);
		v.findViewById(R.id.txvBeautyTips).setOnClickListener(this);
		
		return v;
	}
	
	/**
	 * The date string the dialog returns is passed to loadNews together with the news type
	 * captured here.
	 */
	private void showDatePicker(final NEWSTYPE newsType){
        
		DatePickerDialogFragment frag = new DatePickerDialogFragment();
		frag.setOnStringReadyListener(new OnStringReadyListener() {
			@Override
			public void onStringReady(String response) {
				loadNews(response,newsType);
			}
		});
		frag.show(getFragmentManager(), "tag_dialog_date_picker");
	}
	
	public void loadNews(String cdate,final NEWSTYPE newsType) {
		// Nothing is requested when the fragment is detached, since the dialog and the task both
		// need the activity.
		if(getActivity()!=null){
			LoadingDialog.show("Loading Newspapers...", getActivity(), false);
			JsonPostTask postTask = new JsonPostTask(getActivity(),new OnStringPairReadyListener() {
				
				@Override
				public void onStringPairReady(String response, String tag) {
					ArrayList<NewsDetail> newsDetails=null;
					// The loading dialog is closed before parsing, so it disappears on every
					// outcome.
					LoadingDialog.dismiss();
					try{
						Gson gson=new Gson();
						News news = gson.fromJson(response,News.class);
						// The status must equal "Ok" exactly. Any type other than LATEST and
						// NEWSPAPER falls through to the magazine list.
						if(news != null && news.getStatus().equals("Ok")){
						   	if(newsType==NEWSTYPE.LATEST){
						   		// A null or empty list shows a Snackbar and leaves newsDetails
						   		// null, so no navigation follows.
						   		if(news.getNews().getLatest_news() != null && news.getNews().getLatest_news().size()>0)
						   			newsDetails=news.getNews().getLatest_news();
						   		else
						   			Snackbar.make(getView().findViewById(R.id.root), "Latest News not available", Snackbar.LENGTH_LONG).show();
						   	}else if(newsType==NEWSTYPE.NEWSPAPER){
						   		if(news.getNews().getNewspapers() != null && news.getNews().getNewspapers().size()>0)
						   			newsDetails=news.getNews().getNewspapers();
						   		else
						   			Snackbar.make(getView().findViewById(R.id.root), "Newspapers not available", Snackbar.LENGTH_LONG).show();
						   	}else{
						   		if(news.getNews().getMagazine() != null && news.getNews().getMagazine().size()>0)
						   			newsDetails=news.getNews().getMagazine();
						   		else
						   			Snackbar.make(getView().findViewById(R.id.root), "Magazines not available", Snackbar.LENGTH_LONG).show();
						    }
						   	
							// Navigation happens only when the chosen list is non-empty; the list
							// travels as a Parcelable ArrayList.
							if(newsDetails!=null && newsDetails.size() > 0){
								NewsPapersFragment fragment = new NewsPapersFragment();
								Bundle bundle=new Bundle();
								bundle.putParcelableArrayList("extra_news_detail_model", newsDetails);
								((DashboardActivity)getActivity()).showFragment(fragment, "tag_news_papers_list_fragment",bundle);
							}
					   }else if(news.getStatus().equals("Failed")){
						   // "Failed" means the server had no news for the selected date. A null
						   // parse result also reaches this test, and its getStatus call throws,
						   // which the catch below handles.
						   Snackbar.make(getView().findViewById(R.id.root), "No news for selected date", Snackbar.LENGTH_LONG).show();
					   }else{
						   Snackbar.make(getView().findViewById(R.id.root), "Some error occured, please try again!", Snackbar.LENGTH_LONG).show();
					   }
					}catch(Exception e){
						// The catch checks the view before using it, because the reply can arrive
						// after the view is destroyed.
						if(getView()!=null)
							Snackbar.make(getView().findViewById(R.id.root), "Server error occured, please try again!", Snackbar.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}, "News");

			// The body is the JSON form of buildNewsRequest, sent to the city-specific serviceUrl.
			postTask.execute(new String[] {serviceUrl,new Gson().toJson(buildNewsRequest(cdate)) });
		}
	}
	
	/**
	 * The date is passed on exactly as the picker returned it, together with the city id from
	 * onCreate.
	 */
	public NewsRequest buildNewsRequest(String cdate) {
		NewsRequest request = new NewsRequest();
		request.setCdate(cdate);
		request.setCityid(cityId);
		request.setReqtype("News");
		return request;
	}
	@Override
	public void onClick(View v) {
		
		// One bundle per tap; each case stores the option name under which its target fragment
		// runs.
		Bundle bundle=new Bundle();
		switch(v.getId()){
		case R.id.txvLocalNews:
			showDatePicker(NEWSTYPE.NEWSPAPER);
			break;
		case R.id.txvNationalNews:
			bundle.putString("extra_whats_around_option", "National News");
			((DashboardActivity)getActivity()).showFragment(new NewsOptionsFragment(), "tag_national_news_options_fragment",bundle);
			break;
		case R.id.txvCricketLiveScore:
			// Live scores open outside the app through an ACTION_VIEW intent.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("http://m.cricbuzz.com/"));
			startActivity(i);
			break;
		case R.id.txvCityEvents:
			// City events only shows a toast and opens nothing.
			Toast.makeText(getActivity(), "Under implementation", Toast.LENGTH_SHORT).show();
			break;
		case R.id.txvHoroscope:
			// The horoscope item also sets the RSS language to English for NewsCategoryFragment.
			bundle.putString("extra_whats_around_option", "Horoscope");
			bundle.putString("extra_rss_lang", "english");
			((DashboardActivity)getActivity()).showFragment(new NewsCategoryFragment(), "tag_national_news_options_fragment",bundle);
			break;
		case R.id.txvCareer:
			// CareerOptionsFragment compares this string without regard to case, and "Career
			// India" selects its RSS feed branch.
			bundle.putString("extra_whats_around_option", "Career India");
			((DashboardActivity)getActivity()).showFragment(new CareerOptionsFragment(), "tag_national_news_options_fragment",bundle);
			break;
		case R.id.txvHealthTips:
			bundle.putString("extra_whats_around_option", "Heath Articles");
			bundle.putString("extra_rss_lang", "english");
			// The health item passes its feed URL directly and goes to NewsTypeFragment instead of
			// an options screen.
			bundle.putString("extra_web_url", "http://www.boldsky.com/rss/boldsky-health-fb.xml");
			((DashboardActivity)getActivity()).showFragment(new NewsTypeFragment(), "tag_national_news_options_fragment",bundle);
			break;
		case R.id.txvBeautyTips:
			// Beauty, cookery, home and garden, and smart tech all open NewsOptionsFragment and
			// differ only by this option name.
			bundle.putString("extra_whats_around_option", "Beauty Tips");
			((DashboardActivity)getActivity()).showFragment(new NewsOptionsFragment(), "tag_national_news_options_fragment",bundle);
			break;
		case R.id.txvCookery:
			bundle.putString("extra_whats_around_option", "Cookery");
			((DashboardActivity)getActivity()).showFragment(new NewsOptionsFragment(), "tag_national_news_options_fragment",bundle);
			break;
		case R.id.txvHomenGarden:
			bundle.putString("extra_whats_around_option", "Home and Garden");
			((DashboardActivity)getActivity()).showFragment(new NewsOptionsFragment(), "tag_national_news_options_fragment",bundle);
			break;
		case R.id.txvSmartTech:
			bundle.putString("extra_whats_around_option", "Smart Tech Tips");
			((DashboardActivity)getActivity()).showFragment(new NewsOptionsFragment(), "tag_national_news_options_fragment",bundle);
			break;
		case R.id.txvDrivePark:
			// The same CareerOptionsFragment opens in its two-item wheeler mode when given "Drives
			// Park".
			bundle.putString("extra_whats_around_option", "Drives Park");
			((DashboardActivity)getActivity()).showFragment(new CareerOptionsFragment(), "tag_national_news_options_fragment",bundle);
			break;
		}
		
	}

}
