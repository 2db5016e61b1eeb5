/*
 * Lets the user pick a country, state and city from three chained spinners and stores the choice
 * in AppPreferences as query-style strings. When a country list is cached, all three lists load
 * from cached JSON. Otherwise onStringPairReady chains three posts, CountryList, StateList and
 * then CityList, and each response sends the next request. Once the lists are loaded,
 * restoreSelections moves the spinners to the saved ids, and choosing a state refilters the
 * cities. cityIds and cityNames are parallel lists rebuilt by filterCities and read by index when
 * Save stores the location.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.CountrySpinnerAdapter;
import com.garterex.mycity.ui.adapter.StateCitySpinnerAdapter;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.BaseRequest;
import com.garterex.mycity.webservices.model.response.City;
import com.garterex.mycity.webservices.model.response.Country;
import com.garterex.mycity.webservices.model.response.State;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LocationChangeFragment extends Fragment implements
		OnStringPairReadyListener {
	private String serviceUrl;
	private Spinner countrySpinner,stateSpinner,citySpinner;
	private CountrySpinnerAdapter countryAdapter;
	private ArrayList<Country> countries;
	private boolean countriesLoaded;
	private StateCitySpinnerAdapter cityAdapter;
	private ArrayList<City> cities;
	private ArrayList<State> states;
	private ArrayList<String> cityIds;
	private ArrayList<String> cityNames;
	private int selectedCountryIndex;
	private int selectedStateIndex;
	private int selectedCityIndex;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_location_change,
				container, false);
		// The service host embeds the saved city id, taken as everything after "cityId=" in the
		// stored city/state info, so that info must exist before this view is created.
		serviceUrl = "http://D"
				+ AppPreferences.getCityStateInfo(getActivity()).split(
						"cityId=")[1] + ".service.example/android/process_new.aspx";
		countrySpinner = (Spinner) layout.findViewById(R.id.spinnerCountry);
		stateSpinner = (Spinner) layout.findViewById(R.id.spinnerState);
		citySpinner = (Spinner) layout.findViewById(R.id.spinnerCity);
		
		layout.findViewById(R.id.txvSave).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						saveLocation(countrySpinner.getSelectedItemPosition());
						((DashboardActivity) getActivity()).loadCityLabel();
						((DashboardActivity) getActivity()).clearBackStack();
						((DashboardActivity) getActivity())
								.showHomeFragment();
						Toast.makeText(getActivity(), "Location update successfully", Toast.LENGTH_LONG).show();
					}
				});
		// Created before any parseCities call because filterCities clears and refills this same
		// list rather than replacing it.
		cityIds = new ArrayList<String>();
		countryAdapter = new CountrySpinnerAdapter(getActivity());
		String contry = AppPreferences.getCountryJson(getActivity());
		Type countryType = new TypeToken<List<Country>>() {
		}.getType();
		countries = new Gson().fromJson(contry, countryType);
		// A cached country list is taken to mean states and cities are cached too, so everything
		// loads without network calls.
		if (countries != null && countries.size() > 0) {
			countriesLoaded = true;
			initCountries(countries);
			parseStates(AppPreferences.getStateJson(getActivity()));
			parseCities(AppPreferences.getCityJson(getActivity()));
			restoreSelections();
		} else {
			countriesLoaded = false;
			fetchCountries();
		}
		
		stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int item,
					long arg3) {
				// Nothing changes until cities are loaded, so during the network load
				// selectedStateIndex keeps the value restoreSelections sets.
				if (cities != null && cities.size() > 0) {
					selectedStateIndex = item;
					cityAdapter.setItems(filterCities(cities));
					cityAdapter.notifyDataSetChanged();
				}

			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		return layout;
	}
	/**
	 * Stored city info looks like "stateName=A&stateId=7&cityName=B&cityId=12", which gives
	 * stateId "7" (the text up to the next "&") and cityId "12" (the last key, read to the end).
	 * Each id is matched against the loaded lists. If no entry matches, the index keeps its
	 * previous value, which is 0 at first.
	 */
	private void restoreSelections() {
		String val=AppPreferences.getCityStateInfo(getActivity());
		String state=val.split("stateId=")[1].split("&")[0];  
		for (int i = 0; i < states.size(); i++) {
			if (states.get(i).getStateid().equals(state)) {
				selectedStateIndex = i;
				break;
			}
		}
		stateSpinner.setSelection(selectedStateIndex);
		// Rebuilds cityIds for the restored state before the saved city id is searched, because
		// the state spinner's listener runs only later.
		filterCities(cities);
		state=val.split("cityId=")[1];
		for (int i = 0; i < cityIds.size(); i++) {
			if (cityIds.get(i).equals(state)) {
				selectedCityIndex = i;
				break;
			}
		}
		citySpinner.setSelection(selectedCityIndex);
		val=AppPreferences.getCountryInfo(getActivity());
		state=val.split("CountryId=")[1].split("&")[0];
		// index 0 is the "Please Select" placeholder
		for (int i = 0; i < countries.size(); i++) {
			if (i!=0 && countries.get(i).getCountryid().equals(state)) {
				selectedCountryIndex = i;
				break;
			}
		}countrySpinner.setSelection(selectedCountryIndex);
	}
	/**
	 * Used only for a freshly fetched list, where countriesLoaded is false, so the adapter is
	 * attached here instead of just notified.
	 */
	private void refreshCountries(ArrayList<Country> countries) {
		Country country = new Country();
		country.setCountryname("Please Select");
		countries.add(0, country);
		countryAdapter.setCountries(countries);
		if (countriesLoaded) {
			countryAdapter.notifyDataSetChanged();
		}

		else {
			countrySpinner.setAdapter(countryAdapter);
		}
	}
	private void fetchCountries() {
		LoadingDialog.show("Loading list of Countires...", getActivity(), false);
		BaseRequest baseRequest = new BaseRequest();
		baseRequest.setReqtype("CountryList");

		Gson gson = new Gson();
		String requestisJson = gson.toJson(baseRequest);
		// The third argument is the tag returned as the second parameter of onStringPairReady,
		// which routes the response.
		JsonPostTask requestTask = new JsonPostTask(getActivity(), this,
				"CountryList");
		requestTask.execute(new String[] { serviceUrl, requestisJson });
	}
	@Override
	public void onStringPairReady(String response, String requestAsString2) {
		Log.e("updateView", "requestType : " + requestAsString2);
		// Every response first closes the loading dialog. A new dialog is shown only before the
		// state request, so the city request runs without one.
		LoadingDialog.dismiss();
		try {
			// Only a non-empty country list is shown, cached through setCountryJson and followed
			// by the StateList request, so an empty reply ends the chain here.
			if (requestAsString2.equals("CountryList")) {
				Type listType = new TypeToken<List<Country>>() {
				}.getType();
				countries = new Gson().fromJson(response, listType);
				if (countries != null && countries.size() > 0) {
					refreshCountries(countries);
					AppPreferences.setCountryJson(getActivity(), response);
					LoadingDialog.show("Loading...", getActivity(), false);
					JsonPostTask requestTask = new JsonPostTask(getActivity(),
							this, "StateList");
					requestTask.execute(new String[] {
							serviceUrl,
							new Gson().toJson(buildRequest("StateList")) });
				}
			} else if (requestAsString2.equals("StateList")) {
				parseStates(response);
				JsonPostTask requestTask = new JsonPostTask(getActivity(),
						this, "CityList");
				requestTask.execute(new String[] {
						serviceUrl,
						new Gson().toJson(buildRequest("CityList")) });
			} else if (requestAsString2.equals("CityList")) {
				LoadingDialog.dismiss();
				parseCities(response);
				// Selections are restored only after cities, the last list, arrive, because
				// restoreSelections needs states, cities and countries together.
				restoreSelections();
			}
		} catch (JsonSyntaxException e) {
			Toast.makeText(getActivity(), R.string.server_error,
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}
	private void parseStates(String response) {
		Type stateType = new TypeToken<List<State>>() {
		}.getType();
		states = new Gson().fromJson(response, stateType);
		if (states != null && states.size() > 0) {
			StateCitySpinnerAdapter adapter = new StateCitySpinnerAdapter(
					getActivity());
			adapter.setItems(stateNames(states));
			stateSpinner.setAdapter(adapter);
		}
	}
	/**
	 * The "Please Select" entry at index 0 shifts every real country up by one, so spinner
	 * positions index directly into countries, placeholder included.
	 */
	private void initCountries(ArrayList<Country> countries) {
		Country country = new Country();
		country.setCountryname("Please Select");
		countries.add(0, country);
		countryAdapter.setCountries(countries);
		countrySpinner.setAdapter(countryAdapter);

	}
	/**
	 * Keeps cities whose state id equals that of states[selectedStateIndex], appending names and
	 * ids in the same order so that city spinner position i maps to cityIds[i].
	 */
	private ArrayList<String> filterCities(ArrayList<City> cities2) {
			cityNames = new ArrayList<String>();
			cityIds.clear();
		for (City city : cities2) {
				if (city.getStateid().equals(
						states.get(selectedStateIndex).getStateid())) {
					cityNames.add(city.getCityname());
					cityIds.add(city.getCityid());
				}
		}
		return cityNames;
	}
	private void parseCities(String response) {
		Type cityType = new TypeToken<List<City>>() {
		}.getType();
		cities = new Gson().fromJson(response, cityType);
		if (cities != null && cities.size() > 0) {
			
			cityAdapter=new StateCitySpinnerAdapter(getActivity());
			
			cityAdapter.setItems(filterCities(cities));
			citySpinner.setAdapter(cityAdapter);
		}
	}
	private ArrayList<String> stateNames(ArrayList<State> states) {
		ArrayList<String> stateNames = new ArrayList<String>();
		for (State state : states) {
			stateNames.add(state.getStatename());
		}
		return stateNames;
	}
	private BaseRequest buildRequest(String type) {
		BaseRequest request = new BaseRequest();
		request.setReqtype(type);
		return request;
	}
	/**
	 * countryIndex points into the list holding the placeholder at 0. Both city values use the
	 * city spinner's position within the lists from the last filterCities.
	 */
	protected void saveLocation(int countryIndex) {
		AppPreferences.setCountryInfo(getActivity(), "CountryId="
				+ countries.get(countryIndex).getCountryid() + "&CountryCode="
				+ countries.get(countryIndex).getCountrycode());
		// Written in the key order restoreSelections parses, with cityId last because it is read
		// as everything after "cityId=".
		String cityInfo = "stateName=" + states.get(selectedStateIndex).getStatename()
				+ "&stateId=" + states.get(selectedStateIndex).getStateid()
				+ "&cityName=" + cityNames.get(
						citySpinner.getSelectedItemPosition())
				+ "&cityId=" + cityIds.get(
						citySpinner.getSelectedItemPosition());
		AppPreferences.setCityStateInfo(getActivity(), cityInfo);

	}
}
