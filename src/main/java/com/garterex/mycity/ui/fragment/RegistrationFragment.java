/*
 * Shows and submits the user's profile form: name, gender, address, and a country, state and city
 * picked from spinners. The three lists come from JSON cached in AppPreferences. When no country
 * list is cached, they come instead from a chain of three web requests (countries, then states,
 * then cities), and every reply arrives in onStringPairReady. States must be parsed before cities,
 * because filterCityNames keeps only the cities of the state at selectedStateIndex and refills the
 * shared cityIds list, whose positions match the city spinner. On save the form is validated and
 * the phone-state permission is requested before the Registration request is posted. An EXISTS
 * reply stores the selections and returns to the home screen.
 */
package com.garterex.mycity.ui.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.CountrySpinnerAdapter;
import com.garterex.mycity.ui.adapter.StateCitySpinnerAdapter;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.util.PermissionHelper;
import com.garterex.mycity.webservices.model.request.BaseRequest;
import com.garterex.mycity.webservices.model.request.Registration;
import com.garterex.mycity.webservices.model.response.City;
import com.garterex.mycity.webservices.model.response.Country;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.model.response.State;
import com.garterex.mycity.webservices.task.WebServiceTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to manage the user data saving logic..
 */
public class RegistrationFragment extends Fragment implements OnStringPairReadyListener {

    /**
     * The spinners are looked up once in onCreateView, and every other method assumes they are
     * set.
     */
    private Spinner countrySpinner, stateSpinner, citySpinner, genderSpinner;
    private ArrayList<State> states;
    private EditText lastNameField, firstNameField, addressField;
    private CountrySpinnerAdapter countryAdapter;
    private ArrayList<City> cities;
    private String serviceUrl;
    private StateCitySpinnerAdapter cityAdapter;
    /**
     * selectedStateIndex indexes states, and selectedCityIndex indexes the filtered cityIds.
     * selectedCountryIndex indexes countries, whose position 0 is the "Please Select" placeholder.
     */
    private int selectedStateIndex, selectedCityIndex, selectedCountryIndex;
    /**
     * True when the country list came from the cache at start. A later network reply then only
     * refreshes the existing country adapter and skips restoring selections.
     */
    private boolean countriesLoaded;
    /**
     * Parallel lists rebuilt by filterCityNames: entry i of each belongs to the city shown at
     * position i of the city spinner.
     */
    private ArrayList<String> cityNames, cityIds;
    private ArrayList<Country> countries;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The service URL built next takes its host part from the text after "cityId=" in the
        // stored state/city string, which saveSelections writes with cityId last. If that key has
        // never been stored, the split gives one element and indexing [1] fails.
        View rootView = inflater.inflate(
                R.layout.fragment_settings, container, false);

        // Set Up the Service URL..
        serviceUrl = "https://D"
                + AppPreferences.getStateCityInfo(getActivity()).split("cityId=")[1]
                + ".city-portal.example/android/process_new.aspx";

        countrySpinner = (Spinner) rootView.findViewById(R.id.spinnerCountry);
        stateSpinner = (Spinner) rootView.findViewById(R.id.spinnerState);
        citySpinner = (Spinner) rootView.findViewById(R.id.spinnerCity);

        lastNameField = (EditText) rootView
                .findViewById(R.id.edtLastName);
        firstNameField = (EditText) rootView
                .findViewById(R.id.edtFirstName);

        genderSpinner = (Spinner) rootView
                .findViewById(R.id.spinnerGender);

        addressField = (EditText) rootView.findViewById(R.id.edtAddress);

        // restoreSavedSelections later matches the stored prefix against the display text of these
        // gender items.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.gender_array,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        genderSpinner.setAdapter(adapter);

        // buildRegistration writes the address back to preferences only when the field is
        // non-empty.
        addressField.setText(AppPreferences.getAddress(getActivity()));

        // Created once here and afterwards only cleared and refilled, so filterCityNames and the
        // methods reading cityIds always share one list.
        cityIds = new ArrayList<String>();

        countryAdapter = new CountrySpinnerAdapter(getActivity());

        String jsonResponse = AppPreferences.getCountryListJson(getActivity());

        Type listType = new TypeToken<List<Country>>() {
        }.getType();
        // A null or empty parse sends control to the network branch below.
        countries = (ArrayList<Country>) new Gson().fromJson(jsonResponse, listType);

        // The order matters here: countries, then states, then cities, because filterCityNames
        // reads states. Restoring comes last because it indexes all three lists.
        if (countries != null && countries.size() > 0) {

            // Avoid the webservice call to load Countries data..
            countriesLoaded = true;

            setCountryAdapter(countries);

            jsonResponse = AppPreferences.getStateListJson(getActivity());
            loadStates(jsonResponse);

            jsonResponse = AppPreferences.getCityListJson(getActivity());
            loadCities(jsonResponse);

            restoreSavedSelections();
        } else {
            // With countriesLoaded false, the selections are restored when the CityList reply
            // arrives, at the end of the request chain.
            countriesLoaded = false;
            loadCountries();
        }

        rootView.findViewById(R.id.txvSave).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty string from validateForm means the form passes. Submission then waits
                // for READ_PHONE_STATE, and a denied permission does nothing.
                if (validateForm().equals("")) {
                    PermissionHelper.getInstance(getActivity())
                            .setCallback(new PermissionHelper.PermissionCallback() {
                                @Override
                                public void onPermissionResult(boolean isGranted, int requestCode) {
                                    if (isGranted) {
                                        submitRegistration();
                                    }
                                }
                            }).requestPermission(Manifest.permission.READ_PHONE_STATE);
                }
            }
        });

        rootView.findViewById(R.id.txvRefresh).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reruns the whole country, state and city chain against the same serviceUrl.
                loadCountries();
            }
        });

        stateSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The guard skips filtering until cities exist, which is also when cityAdapter
                // exists. selectedStateIndex is only updated once cities are loaded.
                if (cities != null && cities.size() > 0) {
                    selectedStateIndex = position;

                    // Refilters cityNames and cityIds for the new state, so city spinner positions
                    // keep matching cityIds.
                    cityAdapter.setItems(filterCityNames(cities));
                    cityAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return rootView;
    }

    /**
     * Serializes the form as a Registration and posts it to serviceUrl behind a loading dialog.
     * The reply reaches the anonymous listener tagged "Registration". Without a connection, a
     * dialog is shown instead, and its callback finishes the host activity.
     */
    void submitRegistration() {
        if (DeviceInfo.isNetworkConnected(getActivity())) {
            Gson gson = new Gson();
            String request = gson.toJson(buildRegistration());
            LoadingDialog.show("Loading...", getActivity(), false);

            new WebServiceTask(getActivity(), new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(String response0, String requestType) {
                    LoadingDialog.dismiss();
                    try {
                        Log.e("updateView", "requestType : " + requestType);
                        if (requestType.equals("Registration")) {
                            String msg = "Failed to updat acccount";
                            Gson gson = new Gson();
                            Response response = gson.fromJson(response0, Response.class);
                            // Only the reply "EXISTS" counts as success. The selections are saved
                            // at the current country position, then the dashboard reloads its city
                            // label, clears the back stack and shows home. Any exception in this
                            // block, a null reply included, ends in the server-error toast.
                            if (response.getResponse().equals("EXISTS")) {

                                saveSelections(countrySpinner.getSelectedItemPosition());
                                ((DashboardActivity) getActivity()).loadCityLabel();
                                ((DashboardActivity) getActivity()).clearBackStack();
                                ((DashboardActivity) getActivity()).showHomeFragment();
                                msg = "Account updated successfully";
                            }

                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG)
                                    .show();

                            // The city name is read from a freshly filtered list at the city
                            // spinner's position and stored under "City" whatever the reply was.
                            // It is then passed, with first and last name joined by a space, to
                            // the dashboard header.
                            AppPreferences
                                    .setString(
                                            getActivity(),
                                            "City",
                                            filterCityNames(cities).get(citySpinner.getSelectedItemPosition()));

                            ((DashboardActivity) getActivity()).showUserName(
                                    filterCityNames(cities).get(citySpinner.getSelectedItemPosition()),
                                    firstNameField.getText().toString() + " "
                                            + lastNameField.getText().toString());
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Toast.makeText(getActivity(), "Server error occured, please try again later!", Toast.LENGTH_SHORT).show();
                    }
                }
            }, "Registration").execute(
                    new String[]{serviceUrl, request});
        } else {
            AlertHelper.showMessageDialogWithCallback(getActivity(),
                    "Sorry",
                    getString(R.string.initial_network_message),
                    new OnStringSelectedListener() {

                        @Override
                        public void onStringSelected(String event) {
                            getActivity().finish();
                        }
                    });
        }
    }

    /**
     * Puts back what saveSelections stored. Personal info looks like
     * "firstName=Ann&lastName=Lee&prefix=X", so each name is the text between its key and the next
     * "&". The prefix, written last, is all the text after "prefix=". Returns early when nothing
     * has been saved, and requires states, cities and countries to be parsed already.
     */
    private void restoreSavedSelections() {
        String jsonRequest = AppPreferences.getPersonalInfo(getActivity());
        if (!jsonRequest.contains("prefix=")) return;
        firstNameField.setText(jsonRequest.split("firstName=")[1].split("&")[0]);
        lastNameField.setText(jsonRequest.split("lastName=")[1].split("&")[0]);

        String genderType = jsonRequest.split("prefix=")[1];
        // Matches the stored prefix by display text. When no item matches, the spinner keeps its
        // current selection.
        for (int i = 0; i < genderSpinner.getCount(); i++) {
            if (genderSpinner.getItemAtPosition(i).toString().equals(genderType)) {
                genderSpinner.setSelection(i);
                break;
            }
        }

        jsonRequest = AppPreferences.getStateCityInfo(getActivity());

        // For example, "stateName=S&stateId=4&cityName=C&cityId=17" gives stateId "4" here and,
        // below, cityId "17" (the whole tail, since cityId is last). An id that is not found
        // leaves the previous index in place.
        String stateId = jsonRequest.split("stateId=")[1].split("&")[0];
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i).getStateid().equals(stateId)) {
                selectedStateIndex = i;
                break;
            }
        }
        stateSpinner.setSelection(selectedStateIndex);

        // Called for its side effect of refilling cityIds for the restored state, so the stored
        // city id can be found by position.
        filterCityNames(cities);

        String cityId = jsonRequest.split("cityId=")[1];
        for (int i = 0; i < cityIds.size(); i++) {
            if (cityIds.get(i).equals(cityId)) {
                selectedCityIndex = i;
                break;
            }
        }
        citySpinner.setSelection(selectedCityIndex);

        jsonRequest = AppPreferences.getCountryInfo(getActivity());
        String countryId = jsonRequest.split("CountryId=")[1].split("&")[0];
        // Starts at 1 to skip the "Please Select" placeholder at index 0, which carries no country
        // id.
        for (int i = 1; i < countries.size(); i++) {
            if (countries.get(i).getCountryid().equals(countryId)) {
                selectedCountryIndex = i;
                break;
            }
        }
        countrySpinner.setSelection(selectedCountryIndex);
    }

    // This Method Will Asynchronously Load the Country Names from Webservice
    private void loadCountries() {
        // Starts the request chain. The reply comes back to onStringPairReady tagged
        // "CountryList".
        LoadingDialog.show("Loading list of Countires...", getActivity(), false);
        BaseRequest request = new BaseRequest();
        request.setReqtype("CountryList");
        String requestParams = new Gson().toJson(request);
        new WebServiceTask(getActivity(), RegistrationFragment.this,
                "CountryList")
                .execute(new String[]{serviceUrl, requestParams});
    }

    /**
     * Sets only the request type, which is all the StateList and CityList requests carry.
     */
    private BaseRequest buildRequest(String requestType) {
        BaseRequest request = new BaseRequest();
        request.setReqtype(requestType);
        return request;
    }

    // Implementation of the OnStringPairReadyListener.. This method is common
    // for all the webservice operations.
    @Override
    public void onStringPairReady(final String response, String requestType) {
        // Dispatches on the request tag. A null response shows an error toast and stops the chain.
        // Each step caches its raw JSON so a later start can skip the network, then sends the next
        // request, so states always arrive before cities.
        Log.e("updateView", "requestType : " + requestType);
        LoadingDialog.dismiss();
        if (response == null) {
            Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            if (requestType.equals("CountryList")) {
                Type listType = new TypeToken<List<Country>>() {
                }.getType();
                Gson gson = new Gson();
                countries = (ArrayList<Country>) gson.fromJson(response, listType);

                // An empty or null country list ends the chain with nothing cached and no further
                // requests.
                if (countries != null && countries.size() > 0) {
                    addCountriesToSpinner(countries);
                    AppPreferences.setCountryListJson(getActivity(), response);
                    // Make the next call to fetch the State names..
                    LoadingDialog.show("Loading...", getActivity(), false);
                    new WebServiceTask(getActivity(), RegistrationFragment.this,
                            "StateList").execute(new String[]{
                            serviceUrl, gson.toJson(buildRequest("StateList"))});
                }
            } else if (requestType.equals("StateList")) {
                // Unlike the country step, the state reply is cached and the city request is sent
                // even when the parsed state list is empty.
                AppPreferences.setStateListJson(getActivity(), response);
                loadStates(response);

                // Make the next call to fetch the City names..
                new WebServiceTask(getActivity(), RegistrationFragment.this,
                        "CityList").execute(new String[]{
                        serviceUrl, new Gson().toJson(buildRequest("CityList"))});

            } else if (requestType.equals("CityList")) {
                LoadingDialog.dismiss();
                AppPreferences.setCityListJson(getActivity(), response);
                loadCities(response);
                // When the lists were cached at start, onCreateView has already restored the
                // selections.
                if (!countriesLoaded) {
                    restoreSavedSelections();
                }
            }
        } catch (JsonSyntaxException je) {
            Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_LONG)
                    .show();
            je.printStackTrace();
        }
    }

    /**
     * Builds a new city adapter holding only the current state's city names. A null or empty parse
     * replaces cities but leaves the spinner's existing adapter in place.
     */
    private void loadCities(String response) {
        Type listType = new TypeToken<List<City>>() {
        }.getType();
        cities = (ArrayList<City>) new Gson().fromJson(response,
                listType);

        if (cities != null && cities.size() > 0) {
            cityAdapter = new StateCitySpinnerAdapter(getActivity());
            cityAdapter.setItems(filterCityNames(cities));
            citySpinner.setAdapter(cityAdapter);
        }
    }

    /**
     * Creates cityNames as a new list and refills the shared cityIds in place. Both keep, in the
     * same order, only the cities whose state id equals that of states at selectedStateIndex.
     * States must be loaded, and the index must lie within them.
     */
    private ArrayList<String> filterCityNames(ArrayList<City> cities) {
        cityNames = new ArrayList<String>();
        cityIds.clear();
        for (City city : cities) {
            if (city.getStateid().equals(
                    states.get(selectedStateIndex).getStateid())) {
                cityNames.add(city.getCityname());
                cityIds.add(city.getCityid());
            }
        }
        return cityNames;
    }

    /**
     * Parses the states and sets a new state adapter. A null or empty result leaves the old
     * adapter on the spinner.
     */
    private void loadStates(String response) {
        Type listType = new TypeToken<List<State>>() {
        }.getType();
        states = (ArrayList<State>) new Gson().fromJson(response,
                listType);

        if (states != null && states.size() > 0) {
            StateCitySpinnerAdapter stateAdapter = new StateCitySpinnerAdapter(
                    getActivity());
            stateAdapter.setItems(getStateNames(states));

            stateSpinner.setAdapter(stateAdapter);
        }
    }

    private ArrayList<String> getStateNames(ArrayList<State> states) {
        ArrayList<String> stateNames = new ArrayList<String>();
        for (State state : states) {
            stateNames.add(state.getStatename());
        }

        return stateNames;
    }

    /**
     * Inserts the placeholder at index 0 of the list passed in, which is the countries field, so
     * list positions equal spinner positions. validateForm treats position 0 as no choice.
     */
    private void setCountryAdapter(ArrayList<Country> countries) {
        Country selectCountry = new Country();
        selectCountry.setCountryname("Please Select");
        countries.add(0, selectCountry);
        countryAdapter.setCountries(countries);
        countrySpinner.setAdapter(countryAdapter);
    }

    /**
     * Writes three "key=value&..." strings that restoreSavedSelections and the service URL setup
     * parse back. cityId and prefix must stay last because they are read as whole tails. The
     * parameter shadows the field of the same name, and the city spinner position indexes the
     * lists from the last filter.
     */
    protected void saveSelections(int selectedCountryIndex) {

        AppPreferences
                .setCountryInfo(getActivity(),
                        "CountryId="
                                + countries.get(selectedCountryIndex)
                                .getCountryid()
                                + "&CountryCode="
                                + countries.get(selectedCountryIndex)
                                .getCountrycode());

        final String stateCityInfo = "stateName="
                + states.get(selectedStateIndex).getStatename()
                + "&stateId="
                + states.get(selectedStateIndex).getStateid()
                + "&cityName="
                + cityNames.get(citySpinner
                .getSelectedItemPosition())
                + "&cityId="
                + cityIds.get(citySpinner
                .getSelectedItemPosition());

        AppPreferences
                .setStateCityInfo(getActivity(), stateCityInfo);

        final String personalInfo = "firstName="
                + firstNameField.getText().toString()
                + "&lastName="
                + lastNameField.getText().toString()
                + "&prefix="
                + getSelectedGender();

        AppPreferences.setPersonalInfo(getActivity(), personalInfo);
    }

    private String getSelectedGender() {
        // Returns the display text of the chosen gender item, which is also what is stored and
        // submitted as the prefix.
        return genderSpinner.getSelectedItem().toString();
    }

    // Form Validations will go here...
    private String validateForm() {
        // Returns "" when the form is valid. A blank first name sets a message, but the country
        // check runs after it, so with no country chosen the country message is the one returned.
        String message = "";
        if (firstNameField.getText().toString().trim().equals("")) {
            message = "First name is mandatory field!";
        }

        if (countrySpinner.getSelectedItemPosition() == 0) {
            message = "Please select your country";
            return message;
        }

        return message;
    }

    private Registration buildRegistration() {
        // Credentials and the registration number come from preferences, and the remaining fields
        // come from the form.
        Registration registration = new Registration();
        registration.setUserid(AppPreferences.getUserId(getActivity()));
        registration.setPassword(AppPreferences.getPassword(getActivity()));
        registration.setFirstname(firstNameField.getText().toString());
        registration.setLastname(lastNameField.getText().toString());
        registration.setPrefix(getSelectedGender());
        registration.setHostaddr("");

        // The address is sent and cached only when non-empty. An empty field leaves the request's
        // address unset and keeps the earlier stored address.
        String address = addressField.getText().toString();
        if (!address.equals("")) {
            registration.setAddress(address);
            AppPreferences.setAddress(getActivity(), address);
        }
        registration.setDeviceid("10");
        registration.setRegno(AppPreferences.getRegNo(getActivity()));
        registration.setReqtype("Registration");
        // The state comes from selectedStateIndex, the city id from cityIds at the spinner
        // position, and the country code from countries at the spinner position. Validation has
        // already ruled out the placeholder at 0.
        registration.setStateid(states.get(selectedStateIndex).getStateid());
        registration.setCityid(cityIds.get(citySpinner.getSelectedItemPosition()));
        registration.setCcode(countries.get(countrySpinner
                .getSelectedItemPosition()).getCountrycode());

        return registration;
    }

    /**
     * Used for the network reply: adds the placeholder to the newly parsed list. When
     * countriesLoaded is true the adapter is already on the spinner, so a notify is enough;
     * otherwise the adapter is attached here.
     */
    private void addCountriesToSpinner(ArrayList<Country> countries) {
        Country selectCountry = new Country();
        selectCountry.setCountryname("Please Select");
        countries.add(0, selectCountry);
        countryAdapter.setCountries(countries);
        if (countriesLoaded)
            countryAdapter.notifyDataSetChanged();
        else
            countrySpinner.setAdapter(countryAdapter);
    }

}
