/*
 * Lets a user file a missing cash-back request: it fetches a list of web stores, or app stores
 * depending on a radio choice, to fill a spinner, collects a date, transaction id, amount and
 * detail, and posts them to the server. Every server exchange follows one pattern: check
 * connectivity, show a loading dialog, hand a Gson-serialized request and the single URL to
 * JsonPostTask, then dismiss the dialog and parse the reply with Gson, treating a response field
 * of "OK" as success. The store list fetched in onCreate fills storeItems, which
 * buildSubmitRequest later indexes by spinner position. The date picker is a static nested dialog
 * that writes into the static transactionDate field through setDate.
 */
package com.garterex.mycity.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.ui.adapter.StoreSpinnerAdapter;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.util.MonthFormat;
import com.garterex.mycity.webservices.model.request.BaseRequest;
import com.garterex.mycity.webservices.model.request.SetMissingCashBackRequest;
import com.garterex.mycity.webservices.model.response.AppListMyAccDetail;
import com.garterex.mycity.webservices.model.response.AppListMyAccount;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.model.response.StoreListMyAccDetail;
import com.garterex.mycity.webservices.model.response.StoreListMyAccount;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddTicketFragment extends Fragment {

    /**
     * Set in onCreate; every request goes to this one URL and differs only by the reqtype in its
     * JSON body.
     */
    private String url;
    Spinner storeSpinner;
    EditText transactionId, transactionAmount, transactionDetail;
    /**
     * Static so the static setDate, called from DatePickerFragment, can reach it; it holds the
     * field from the most recently created view.
     */
    static EditText transactionDate;
    CardView submitCard;
    /**
     * Last parsed store-list reply, replaced on each successful or failed parse.
     */
    private StoreListMyAccount storeListResponse;
    private AppListMyAccount appListResponse;
    /**
     * Server list with a "Choose store" placeholder at index 0, so list indexes line up with
     * spinner positions; buildSubmitRequest relies on that.
     */
    private ArrayList<StoreListMyAccDetail> storeItems;
    /**
     * App-store counterpart of storeItems, filled when the non-web radio option is chosen.
     */
    private ArrayList<AppListMyAccDetail> appStoreItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.add_ticket_fragment, container, false);

        transactionDate = (EditText) view.findViewById(R.id.transaction_date);
        storeSpinner = (Spinner) view.findViewById(R.id.spinner_store);
        transactionId = (EditText) view.findViewById(R.id.transaction_id);
        transactionAmount = (EditText) view.findViewById(R.id.transaction_amount);
        transactionDetail = (EditText) view.findViewById(R.id.transaction_detail);
        submitCard = (CardView) view.findViewById(R.id.card_view_submit);

        transactionDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only picks a date; the result comes back through onDateSet and
                // setDate, not through this listener.
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getActivity().getSupportFragmentManager(), "DatePicker");
            }
        });

        submitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and only the first empty field is reported; an empty
                // message afterwards means every check passed.
                String errorMessage = "";
                // Not trimmed, since this field is only filled by setDate.
                if(transactionDate.getText().toString().equals("")){
                    errorMessage = "Please select transaction date";
                }

                else if(storeSpinner.getSelectedItemPosition() <= 0){
                    // Position 0 is the placeholder and -1 (AdapterView.INVALID_POSITION) means
                    // nothing is selected, for example before any list has loaded; both are
                    // rejected.
                    errorMessage = "Please choose store";
                }
                else if(transactionId.getText().toString().trim().equals("")){
                    errorMessage = "Please enter transaction Id";
                }

                else if(transactionAmount.getText().toString().trim().equals("")){
                    errorMessage = "Please enter transaction amount";
                }

                else if(transactionDetail.getText().toString().trim().equals("")){
                    errorMessage = "Please enter transaction detail";
                }



                if(!errorMessage.equals("")){
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }

                else {
                    submitTicket();
                }

            }
        });

        // The radio choice decides which list feeds the single store spinner.
        RadioGroup mainRadioGroup = (RadioGroup) view.findViewById(R.id.app_web);
        mainRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id loads the app-store list; each switch refetches from the
                // server and replaces the spinner's adapter, dropping the earlier selection.
                if(checkedId == R.id.rdWebSubLayout){
                    loadStores();
                }

                else {
                    loadAppStores();
                }
            }
        });


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = "https://api.example/processapi.aspx";
        // The fetch starts before onCreateView runs; its callback writes to storeSpinner, which is
        // only assigned in onCreateView.
        loadStores();
    }

    /**
     * Sends the validated form; called only from the submit click once every field has passed its
     * check.
     */
    private void submitTicket() {


        // When offline, a dialog is shown with a callback that does nothing, and no request is
        // sent.
        if (!DeviceInfo.isNetworkConnected(getActivity())) {

            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {
                @Override
                public void onStringSelected(String key) {

                }
            });
        }

        else {
            LoadingDialog.show("Processing...", getActivity(), false);

            // The listener receives the response text; the request code is not used here.
            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(String strResponse, String strRequestCode) {
                    LoadingDialog.dismiss();
                    // Skips all UI work if the fragment is already being removed.
                    if (!isRemoving()) {

                            try {

                                Gson gson = new Gson();
                                Response models = gson.fromJson(strResponse,
                                        Response.class);


                                // A non-null model whose response field is null throws here. The
                                // generic catch below prints it and shows an error toast.
                                if(models != null &&models.getResponse().equals("OK")){
                                    Toast.makeText(getActivity(), "Request submitted successfully", Toast.LENGTH_LONG).show();
                                    // Success pops the back stack, leaving this screen.
                                    getActivity().getSupportFragmentManager().popBackStack();

                                }
                                else {

                                    // Any parsed reply other than "OK" lands here, as does a null
                                    // model, which Gson returns for empty input.
                                    Toast.makeText(getActivity(), "Sorry!! Request not submitted, try again", Toast.LENGTH_LONG).show();

                                }

                            } catch (JsonSyntaxException e) {
                                // Malformed JSON in the reply; the user sees the same message as
                                // for any other exception.
                                e.printStackTrace();

                                Toast.makeText(getActivity(), "Some Error Occured", Toast.LENGTH_LONG).show();


                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Some Error Occured", Toast.LENGTH_LONG).show();
                            }

                    }
                }
            }, "city_deals").execute(url, buildSubmitRequest());
        }
    }

    /**
     * Builds the submit body from the form text as typed; the user id comes from the stored phone
     * number rather than from the form.
     */
    private String buildSubmitRequest() {

        SetMissingCashBackRequest request = new SetMissingCashBackRequest();
        request.setReqtype("setmissingcb");
        request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        request.setTrndate(transactionDate.getText().toString());
        // Validation guarantees a position of at least 1, so the placeholder's "-1" id is never
        // sent; the id is read from storeItems at that position.
        request.setStoreid(storeItems.get(storeSpinner.getSelectedItemPosition()).getStoreid());
        request.setTrnid(transactionId.getText().toString());
        request.setTrnamount(transactionAmount.getText().toString());
        request.setTrndetails(transactionDetail.getText().toString());

        Gson gson = new Gson();
        return gson.toJson(request);


    }

    /**
     * Fetches the web store list and installs it in the spinner with a placeholder first.
     */
    private void loadStores() {
        if (!DeviceInfo.isNetworkConnected(getActivity())) {

            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {
                @Override
                public void onStringSelected(String key) {

                }
            });
        }

        else {
            LoadingDialog.show("Processing...", getActivity(), false);

            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(String strResponse, String strRequestCode) {
                    LoadingDialog.dismiss();
                    if (!isRemoving()) {
                        try {

                            Gson gson = new Gson();
                            // Kept in a field as well as parsed here; a null result skips to the
                            // failure toast.
                            storeListResponse = gson.fromJson(strResponse,
                                    StoreListMyAccount.class);
                            if(storeListResponse != null && storeListResponse.getResponse().equals("OK")){

                                storeItems = new ArrayList<StoreListMyAccDetail>();


                                // The server's list replaces the empty list just created, so the
                                // placeholder below is inserted into the list object taken from
                                // the reply.
                                storeItems = storeListResponse.getStorelist();

                                // Placeholder with id "-1" at index 0 makes spinner position n
                                // match storeItems index n and gives validation a position 0 to
                                // reject.
                                StoreListMyAccDetail model = new StoreListMyAccDetail();
                                model.setStoreid("-1");
                                model.setStore("Choose store");
                                storeItems.add(0, model);

                                if(storeItems.size() > 0){


                                    // A fresh adapter per load replaces whatever list the spinner
                                    // showed before.
                                    StoreSpinnerAdapter adapter = new StoreSpinnerAdapter(getActivity());

                                    adapter.setStoreList(storeItems);
                                    storeSpinner.setAdapter(adapter);
                                }

                            }

                            else {
                                // A reply whose response field is not "OK" shows this toast and
                                // leaves the spinner unchanged.
                                Toast.makeText(getActivity(), "Response Failed.", Toast.LENGTH_LONG).show();
                            }

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();

                            Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }, "city_deals").execute(url, buildStoreListRequest());
        }
    }

    /**
     * Body for the store-list fetch carries only the request type.
     */
    private String buildStoreListRequest() {

        BaseRequest request = new BaseRequest();
        request.setReqtype("getstorelist");

        Gson gson = new Gson();
        return gson.toJson(request);


    }

    /**
     * Same flow as loadStores, but parses AppListMyAccount, fills appStoreItems and hands it to
     * the adapter through setAppList.
     */
    private void loadAppStores() {
        if (!DeviceInfo.isNetworkConnected(getActivity())) {

            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {
                @Override
                public void onStringSelected(String key) {

                }
            });
        }

        else {
            LoadingDialog.show("Processing...", getActivity(), false);

            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(String strResponse, String strRequestCode) {
                    LoadingDialog.dismiss();
                    if (!isRemoving()) {
                        try {

                            Gson gson = new Gson();
                            appListResponse = gson.fromJson(strResponse,
                                    AppListMyAccount.class);
                            if(appListResponse != null && appListResponse.getResponse().equals("OK")){

                                appStoreItems = new ArrayList<AppListMyAccDetail>();


                                appStoreItems = appListResponse.getAppstorelist();

                                AppListMyAccDetail model = new AppListMyAccDetail();
                                // Same "-1" placeholder at index 0, so position 0 is again
                                // rejected by validation.
                                model.setAppstoreid("-1");
                                model.setAppstore("Choose store");
                                appStoreItems.add(0, model);

                                if(appStoreItems.size() > 0){


                                    StoreSpinnerAdapter adapter = new StoreSpinnerAdapter(getActivity());

                                    adapter.setAppList(appStoreItems);
                                    storeSpinner.setAdapter(adapter);
                                }

                            }

                            else {
                                Toast.makeText(getActivity(), "Response Failed.", Toast.LENGTH_LONG).show();
                            }

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();

                            Toast.makeText(getActivity(), "Some Error Occured", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Some Error Occured", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }, "city_deals").execute(url, buildAppStoresRequest());
        }
    }

    /**
     * Body for the app-store fetch carries only the request type.
     */
    private String buildAppStoresRequest() {

        BaseRequest request = new BaseRequest();
        request.setReqtype("getappstores");

        Gson gson = new Gson();
        return gson.toJson(request);


    }

    /**
     * Date dialog limited to a short window ending today; reports the chosen date back through the
     * static setDate.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1 when the bound strings are built.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // The picker opens on today's date.
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);

            // If either parse fails, the exception is swallowed and the remaining bounds are
            // skipped, yet the dialog is still returned.
            try {

                // Only the last nine days up to today can be picked
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy" , Locale.ENGLISH);
                // Example: on day 20 of month index 4 the strings are "11/5/<year>" and
                // "20/5/<year>", read as day/month/year with the English locale; their millisecond
                // times become the picker's lower and upper bounds.
                Date minDate = formatter.parse((day-9)+ "/" + (month+1) + "/" + year);
                dialog.getDatePicker().setMinDate(minDate.getTime());

                Date maxDate = formatter.parse(day+ "/" + (month+1) + "/" + year);
                dialog.getDatePicker().setMaxDate(maxDate.getTime());


            }
            catch (ParseException e) {}

            return dialog;
        }

        /**
         * The picker's month is zero-based, so it is shifted to 1-based before reaching setDate.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Show the chosen date in the transaction date field
            AddTicketFragment.setDate(year, month+1, day);


        }
    }


    /**
     * Static so the nested dialog can call it without a fragment reference; it writes into the
     * static transactionDate field.
     */
    public static void setDate(int year, int month, int day) {

        String mName = MonthFormat.getMonthName(month) ;

        // Joins the padded day, the month name and the year with hyphens, and that text is sent
        // unchanged as the transaction date.
        transactionDate.setText(MonthFormat.padTwoDigits(day) + "-" + mName + "-" + year);
    }

}
