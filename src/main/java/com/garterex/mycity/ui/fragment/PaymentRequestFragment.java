/*
 * Fetches the payment requests of the user identified by the stored phone number from a remote
 * service and shows them in a table whose cells are built in code. onCreateView binds the message
 * text and the table, sets the endpoint and calls loadPaymentRequests. That method checks
 * connectivity, shows a loading dialog and posts the JSON body from buildRequestBody through
 * JsonPostTask. The callback parses the reply with Gson and then either hides the table and shows
 * an explanatory message, or clears the table and hands the request list to populateTable, which
 * adds one header row and then one row per request.
 */
package com.garterex.mycity.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.BaseUserRequest;
import com.garterex.mycity.webservices.model.response.PamentReqestResponseModel;
import com.garterex.mycity.webservices.model.response.PamentRequestDetail;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.util.ArrayList;

public class PaymentRequestFragment extends Fragment {

    TableLayout paymentTable;
    TextView messageView;
    private String serviceUrl;
    /**
     * Holds the most recently parsed reply; it is assigned and read only inside the task callback.
     */
    PamentReqestResponseModel response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_summary_myacc,
                container, false);
        messageView = (TextView) rootView.findViewById(R.id.txvPaymentRequest);
        paymentTable = (TableLayout) rootView.findViewById(R.id.table_payment_request);
        // The endpoint must be set before loadPaymentRequests runs, because that method passes it
        // to the task.
        serviceUrl = "https://payments.example/processapi.aspx";
        // Requests are loaded each time the view is created, so a recreated view fetches the list
        // again.
        loadPaymentRequests();
	return rootView;
    }


    private void loadPaymentRequests() {
         // Without connectivity only a dialog is shown and its callback does nothing; no request
         // is sent and the table keeps its layout state.
         if (!DeviceInfo.isNetworkConnected(getActivity())) {
             AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {
                 @Override
                 public void onStringSelected(String string) {

                 }
             });

         } else {
             // The dialog is shown before the task starts and is dismissed at the top of the
             // callback, whatever the reply.
             LoadingDialog.show("Processing...", getActivity(), false);
             JsonPostTask task = new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
                 @Override
                 public void onStringPairReady(String firstString, String secondString) {

                     // The loading dialog is always dismissed; result handling runs only when
                     // isRemoving() returns false; otherwise the response is dropped.
                     LoadingDialog.dismiss();
                     if (!isRemoving()) {
                         try {

                             Gson gson = new Gson();
                              // Only the listener's first string is parsed. Malformed JSON throws
                              // JsonSyntaxException, which shows a toast and leaves the table's
                              // visibility as it was.
                              response = gson.fromJson(firstString, PamentReqestResponseModel.class);

                             // A null result (Gson returns null for empty input) or any response
                             // value other than exactly "OK" hides the table and shows the longer
                             // hint. If getResponse() itself returns null, equals throws and the
                             // generic catch below hides the table instead.
                             if (response != null && response.getResponse().equals("OK")) {
                                 ArrayList<PamentRequestDetail> list = new ArrayList<PamentRequestDetail>();
                                  list = response.getRequests();
                                 // A null request list throws here and falls to the generic catch;
                                 // an empty list hides the table and shows the short message.
                                 if(list.size() > 0){
                                     paymentTable.setVisibility(View.VISIBLE);
                                     messageView.setText("Payment Request Table");
                                     // Old rows are removed first, so a reload does not stack a
                                     // second header and duplicate rows under the first.
                                     paymentTable.removeAllViews();
                                     populateTable(list);
                                 }else{
                                     paymentTable.setVisibility(View.GONE);
                                     messageView.setText("No payment requests have been submitted by you yet.");
                                 }
                             }else{
                                 paymentTable.setVisibility(View.GONE);
                                 messageView.setText("No payment requests have been submitted by you yet. Requests can only be submitted for your 'Payable' amount by selecting 'Request Payment' on the Rewards page.");
                             }

                         } catch (JsonSyntaxException e) {
                             e.printStackTrace();
                             Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG)
                                     .show();
                         } catch (Exception e) {
                             e.printStackTrace();
                             paymentTable.setVisibility(View.GONE);
                             Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG)
                                     .show();
                         }

                     }
                 }
             }, "city_deals");
             // The body is built at call time, so it carries whatever phone number is stored when
             // the load starts.
             task.execute(serviceUrl, buildRequestBody());
         }
     }

    /**
     * Serializes a request of type "getrequest", with the stored phone number as user id, into
     * JSON for the post.
     */
    private String buildRequestBody() {

        BaseUserRequest request = new BaseUserRequest();
        request.setReqtype("getrequest");
        request.setUserid(AppPreferences.getPhoneNumber(getActivity()));

        Gson gson = new Gson();
        return gson.toJson(request);
    }

    /**
     * Appends rows to paymentTable without clearing it, so the caller must remove old rows first.
     * Each row starts with a blank spacer cell, which gives the header and every data row eight
     * cells in the same column order.
     */
    public void populateTable(ArrayList<PamentRequestDetail> list) {

        TableRow row0 = new TableRow(getActivity());
        TextView textdummy = new TextView(getActivity());
        textdummy.setText("       ");
        textdummy.setGravity(Gravity.CENTER);
        textdummy.setPadding(10, 10, 10, 10);
        row0.addView(textdummy);

        TextView text0 = new TextView(getActivity());
        text0.setText(" Request Date ");
        text0.setTextColor(getResources().getColor(R.color.white));
        text0.setBackgroundResource(R.drawable.table);
        text0.setGravity(Gravity.CENTER);
        text0.setPadding(10, 8, 10, 8);
        row0.addView(text0);

        TextView text1 = new TextView(getActivity());
        text1.setText(" Reward Earning ");
        text1.setTextColor(getResources().getColor(R.color.white));
        text1.setBackgroundResource(R.drawable.table);
        text1.setGravity(Gravity.CENTER);
        text1.setPadding(10, 10, 10, 10);
        row0.addView(text1);

        TextView text2 = new TextView(getActivity());
        text2.setText(" Redeem/Payment ");
        text2.setTextColor(getResources().getColor(R.color.white));
        text2.setBackgroundResource(R.drawable.table);
        text2.setGravity(Gravity.CENTER);
        text2.setPadding(10, 10, 10, 10);
        row0.addView(text2);

        TextView text9 = new TextView(getActivity());
        text9.setText(" Net Balance ");
        text9.setTextColor(getResources().getColor(R.color.white));
        text9.setBackgroundResource(R.drawable.table);
        text9.setGravity(Gravity.CENTER);
        text9.setPadding(10, 10, 10, 10);
        row0.addView(text9);

        TextView text4 = new TextView(getActivity());
        text4.setText(" Request Method ");
        text4.setTextColor(getResources().getColor(R.color.white));
        text4.setBackgroundResource(R.drawable.table);
        text4.setGravity(Gravity.CENTER);
        text4.setPadding(10, 10, 10, 10);
        row0.addView(text4);

        TextView text6 = new TextView(getActivity());
        text6.setText(" Status ");
        text6.setTextColor(getResources().getColor(R.color.white));
        text6.setBackgroundResource(R.drawable.table);
        text6.setGravity(Gravity.CENTER);
        text6.setPadding(10, 10, 10, 10);
        row0.addView(text6);

        TextView text5 = new TextView(getActivity());
        text5.setText(" Remark ");
        text5.setTextColor(getResources().getColor(R.color.white));
        text5.setBackgroundResource(R.drawable.table);
        text5.setGravity(Gravity.CENTER);
        text5.setPadding(10, 10, 10, 10);
        row0.addView(text5);



        paymentTable.addView(row0);

        // Rows are built and added one at a time in list order.
        for (int i = 0; i < list.size(); i++) {

            TableRow row1 = new TableRow(getActivity());

            TextView dummy1 = new TextView(getActivity());
            dummy1.setText("     ");
            dummy1.setGravity(Gravity.CENTER);
            dummy1.setPadding( 20 , 10 , 20 , 10);
            row1.addView(dummy1);

            TextView text10 = new TextView(getActivity());
            // Data cells wrap their width and have a fixed height of 100 pixels, so long remarks
            // do not grow the row.
            text10.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT ,  100));
            text10.setText(list.get(i).getReqdate());
            text10.setTextColor(Color.BLACK);
            text10.setBackgroundResource(R.drawable.table1);
            text10.setGravity(Gravity.CENTER);
            text10.setPadding( 20 , 10 , 20 , 10);
            row1.addView(text10);

            TextView text11 = new TextView(getActivity());
            text11.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 100));
            text11.setTextColor(Color.BLACK);
            text11.setBackgroundResource(R.drawable.table1);
            text11.setGravity(Gravity.CENTER);
            text11.setPadding(20, 10, 20, 10);

            TextView text12 = new TextView(getActivity());
            text12.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 100));
            text12.setTextColor(Color.BLACK);
            text12.setBackgroundResource(R.drawable.table1);
            text12.setGravity(Gravity.CENTER);
            text12.setPadding(20, 10, 20, 10);

            TextView text15 = new TextView(getActivity());
            text15.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 100));
            text15.setTextColor(Color.BLACK);
            text15.setBackgroundResource(R.drawable.table1);
            text15.setGravity(Gravity.CENTER);
            text15.setPadding(20, 10, 20, 10);


            // A status of "Pending", in any case, puts the amount under Reward Earning and a dash
            // under Redeem/Payment; any other status swaps them. For example, status "approved"
            // with amount "50" shows "-" then "50". The status must be non-null, because
            // equalsIgnoreCase is called on it.
            if (list.get(i).getReqstatus().equalsIgnoreCase("Pending")) {
                text11.setText(list.get(i).getReqamount());
                row1.addView(text11);
                text12.setText("-");
                row1.addView(text12);
            } else {
                text11.setText("-");
                row1.addView(text11);
                text12.setText(list.get(i).getReqamount());
                row1.addView(text12);
            }


            // Net Balance depends on both status and method. Approved with a method matching the
            // literal "Reedem" shows "0.00", Approved with "Cash" shows the amount, and every
            // other case, including any Pending request, shows "-". The method is read here only
            // when the status is Approved.
            if(list.get(i).getReqstatus().equalsIgnoreCase("Approved") && list.get(i).getReqmethod().equalsIgnoreCase("Reedem")){
                text15.setText("0.00");
                row1.addView(text15);
            }else if(list.get(i).getReqstatus().equalsIgnoreCase("Approved") && list.get(i).getReqmethod().equalsIgnoreCase("Cash")){
                text15.setText(list.get(i).getReqamount());
                row1.addView(text15);
            } else{
                text15.setText("-");
                row1.addView(text15);
            }

            // Method, status and remark are shown as received, after the computed columns, in the
            // same order as the header.
            TextView text13 = new TextView(getActivity());
            text13.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 100));
            text13.setText(list.get(i).getReqmethod());
            text13.setTextColor(Color.BLACK);
            text13.setBackgroundResource(R.drawable.table1);
            text13.setGravity(Gravity.CENTER);
            text13.setPadding(20, 10, 20, 10);
            row1.addView(text13);

            TextView text14 = new TextView(getActivity());
            text14.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 100));
            text14.setText(list.get(i).getReqstatus());
            text14.setTextColor(Color.BLACK);
            text14.setBackgroundResource(R.drawable.table1);
            text14.setGravity(Gravity.CENTER);
            text14.setPadding(20, 10, 20, 10);
            row1.addView(text14);

            TextView text16 = new TextView(getActivity());
            text16.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 100));
            text16.setText(list.get(i).getReqremark());
            text16.setTextColor(Color.BLACK);
            text16.setBackgroundResource(R.drawable.table1);
            text16.setGravity(Gravity.CENTER);
            text16.setPadding(20, 10, 20, 10);
            row1.addView(text16);


            paymentTable.addView(row1);

        }

    }

}
