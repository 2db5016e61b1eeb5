/*
 * Shows the user's account in three swipeable tabs (rewards, payment and missing-reward claims),
 * each filled from JSON exchanged with a server. onCreateView works out two endpoints and starts a
 * summary fetch. onViewCreated attaches an inner PagerAdapter that inflates each tab's layout and
 * stores its widgets in fields of the fragment. The adapter and the asynchronous JsonPostTask
 * callbacks both read and write the same fields (text views, tables, paymentSummary,
 * approvedReward, payableAmount), so whichever runs last decides what a tab shows. Every network
 * call follows one pattern: connectivity check, loading dialog, Gson-built request, Gson-parsed
 * reply, then widget updates or a dialog or toast.
 */
package com.garterex.mycity.ui.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.widget.SlidingTabLayout;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.BaseUserRequest;
import com.garterex.mycity.webservices.model.request.MakeRequestModel;
import com.garterex.mycity.webservices.model.request.RedeemPointsReqestModel;
import com.garterex.mycity.webservices.model.response.PamentMissingModel;
import com.garterex.mycity.webservices.model.response.PamentMissingResponseModel;
import com.garterex.mycity.webservices.model.response.PamentSmmarResponseModel;
import com.garterex.mycity.webservices.model.response.PamentSummarDetail;
import com.garterex.mycity.webservices.model.response.RedeemPointsModel;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.task.JsonPostTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Widget fields stay null until the pager page that owns them is instantiated. Each later
 * instantiation of that page reassigns them to the newest views.
 */
public class MyAccountFragment extends Fragment {

    /**
     * The pager's page count and titles come from this array. instantiateItem only builds content
     * for positions 0, 1 and 2, so a new title also needs a matching branch there, or its page
     * comes back null.
     */
    private String[] tabTitles = {"Rewards", "Payment", "Missing"};
    
    /**
     * Belongs to the rewards page (position 0). It shows the requestfor value from the summary.
     */
    TextView approvedRewardText;
    /**
     * These and the next two fields belong to the payment page (position 1). They are filled from
     * the summary's approved, paid, requestfor, pending and payable values, in that order.
     */
    TextView amountEarnedText,amountPaidText;
    TextView amountAvailableText,amountPendingText;
    TextView amountPendingRequestedText;
    
    /**
     * Payment page label for payableAmount. It is also set to zero after a successful redemption.
     */
    TextView   approvedPaymentText;
    /**
     * Each page has one message/table pair: the first for the rewards page, the second for the
     * missing-claims page. The table is hidden and the message explains why when there are no
     * rows.
     */
    TextView transactionMessageText,missingMessageText;
    TableLayout transactionTable,missingTable;
    /**
     * Parsed from the summary's requestfor value and compared with the 250 threshold before a
     * payment request. It starts at 0.0, so the request button refuses until a summary has been
     * parsed.
     */
    Double approvedReward=0.0;
    /**
     * Parsed from the summary's payable value. It is the amount passed to redeemPoints.
     */
    Double payableAmount=0.0;
    
    /**
     * Last parsed summary reply, or null before the first reply. Pages created after a reply fill
     * themselves from it without waiting for a new fetch.
     */
    PamentSmmarResponseModel paymentSummary;

    /**
     * Last parsed missing-claims reply. missingList is replaced by its list on each OK reply.
     */
    PamentMissingResponseModel missingResponse;
    ArrayList<PamentMissingModel> missingList=new ArrayList<>(); 
    
    private ViewPager viewPager;
    private SlidingTabLayout slidingTabs;

    /**
     * summaryUrl serves the summary, payment-request and missing-claims calls. redeemUrl is used
     * only by redeemPoints.
     */
    private String summaryUrl,redeemUrl;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        summaryUrl="http://api-host.example/processapi.aspx";
        // Redemption goes to the server of the user's city
        String city_id=AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1];
        redeemUrl="http://D"+city_id+".region-host.example/android/process_new.aspx";
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view=getActivity().getLayoutInflater().inflate(R.layout.myaccount_fragment, viewGroup,false);
        // The fetch starts before the pager exists. Its callback writes into page widget fields;
        // pages created afterwards read paymentSummary instead.
        loadSummary();
        
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_my_account);
        viewPager.setAdapter(new MyAccountPagerAdapter());
        slidingTabs=(SlidingTabLayout)view.findViewById(R.id.sliding_tabs_my_account);
        slidingTabs.setDistributeEvenly(true);
        // Each tab uses the tab_item_pager layout, with txvPagerHeader as the view that receives
        // the title.
        slidingTabs.setCustomTabView(R.layout.tab_item_pager, R.id.txvPagerHeader);
        // Every tab gets the same header_green indicator, whatever its position.
        slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position ) {
                Resources resources=getResources();
                return resources.getColor(R.color.header_green);
            }
            
        });
        slidingTabs.setViewPager(viewPager,2);
        // Page changes need no handling here, because each page fetches and fills its own data
        // when the adapter instantiates it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            
            @Override
            public void onPageScrollStateChanged(int position)
            {
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }
            
            @Override
            public void onPageSelected(int position)
            {
            }
        });
          
    }
    
    /**
     * Fetches the reward and payment summary and fills both the rewards table and the payment page
     * amounts. When offline, it only shows a dialog whose callback does nothing.
     */
    private void loadSummary()
    {
        if (!DeviceInfo.isNetworkConnected(getActivity()))
        {
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message),
                    new OnStringSelectedListener()
                    {
                        @Override
                        public void onStringSelected(String userChoise)
                        {
                        }
                    });
        }
        else
        {
            // The dialog is dismissed first thing in the callback, so it closes on every path,
            // including the early return and the exception handlers.
            LoadingDialog.show("Processing...", getActivity(), false);
            new JsonPostTask(getActivity(), new OnStringPairReadyListener()
            {
                @Override
                public void onStringPairReady(String success, String failure)
                {
                  
                    LoadingDialog.dismiss();
                    // isRemoving is true while the fragment is being removed, so no widgets are
                    // touched then.
                    if (isRemoving())
                        return;
                    
                    
                    try
                    {
                        Gson gson = new Gson();
                         // Stored in the field so that pages instantiated later can fill
                         // themselves from it.
                         paymentSummary = gson.fromJson(success, PamentSmmarResponseModel.class);
                         // Calling equals on the constant accepts a null response field, unlike
                         // the checks in the other callbacks.
                         if(paymentSummary!=null && "OK".equals(paymentSummary.getResponse()))
                         {
                             // A non-numeric payable throws NumberFormatException, which the
                             // generic catch turns into the server-error toast. Concatenation
                             // prints the double, so "300.00" shows as "Rs.300.0".
                             payableAmount=Double.parseDouble(paymentSummary.getPayable());
                             // approvedReward is what the rewards page button compares against the
                             // 250 threshold.
                             approvedReward=Double.parseDouble(paymentSummary.getRequestfor());
                             approvedPaymentText.setText("Approved Payment: Rs."+payableAmount);  
                             amountEarnedText.setText("Rs."+paymentSummary.getApproved());
                             amountPaidText.setText("Rs."+paymentSummary.getPaid());
                             amountAvailableText.setText("Rs."+paymentSummary.getRequestfor());
                             amountPendingText.setText("Rs."+paymentSummary.getPending());
                             amountPendingRequestedText.setText("Rs."+paymentSummary.getPayable());  
                             approvedRewardText.setText("Approved Reward: Rs."+paymentSummary.getRequestfor());
                             ArrayList<PamentSummarDetail> paymentRequestList=new ArrayList<>();
                             // The empty list made just above is replaced at once. A null list
                             // from the summary makes size() throw, which ends in the generic
                             // catch.
                             paymentRequestList=paymentSummary.getSummary();
                             
                             if(paymentRequestList.size()>0)
                             {
                               transactionTable.setVisibility(View.VISIBLE); 
                               transactionMessageText.setText("Transaction Table");
                               // Clearing first keeps repeated loads from stacking a second header
                               // and duplicate rows. addSummaryRows always adds its own header
                               // row.
                               transactionTable.removeAllViews();
                               addSummaryRows(paymentRequestList);
                             }
                             else
                             {
                                 transactionTable.setVisibility(View.GONE);
                                 transactionMessageText.setText("You haven't done any transaction yet.Go ahead," +"do some shopping " 
                                                              + " and come back here to see your transaction details.");
                             }
                         }
                         else
                         {
                             // Reached on a null reply or any response other than "OK".
                             transactionTable.setVisibility(View.GONE); 
                             transactionMessageText.setText("No shopping transaction done yet."); 
                         }
                       
                        
                    }
                    catch(JsonSyntaxException je)
                    {
                        je.printStackTrace();
                        Toast.makeText(getActivity(),"Server Error Occured", Toast.LENGTH_LONG).show();
                        
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getActivity(),"Server Error Occured", Toast.LENGTH_LONG).show();
                    }   

                }
            }, "city_deals").execute(summaryUrl, buildSummaryRequest());

        }
    }
 
    /**
     * Serialises a getsummary request whose user id is the stored phone number.
     */
    private String buildSummaryRequest()
    {
       BaseUserRequest baseUserRequest=new BaseUserRequest();
       baseUserRequest.setReqtype("getsummary");
       baseUserRequest.setUserid(AppPreferences.getPhoneNumber(getActivity()));
       Gson gson=new Gson();
       String data=gson.toJson(baseUserRequest);
       return data;
    }
    
    /**
     * requestAmount arrives as Double.toString output; for example, 250.0 becomes "250.0" in the
     * JSON.
     */
    private String buildPaymentRequest(String requestAmount)
    {
       MakeRequestModel model =new MakeRequestModel();
       model.setReqtype("setrequest");
       model.setUserid(AppPreferences.getPhoneNumber(getActivity()));      
       model.setReqamount(requestAmount);
       Gson gson=new Gson();
       String data=gson.toJson(model);
       return data;
    }

    /**
     * Uses request type "login" with service "cashback" and includes the stored registration id.
     * The amount is the payable value as text.
     */
    private String buildRedeemRequest(String redeemPoints)
    {
       RedeemPointsReqestModel model =new RedeemPointsReqestModel();
       model.setReqtype("login");
       model.setService("cashback");
       model.setUserid(AppPreferences.getPhoneNumber(getActivity()));
       model.setAmount(redeemPoints);
       model.setRegid(AppPreferences.getRegistrationId(getActivity()));
       Gson gson=new Gson();
       String data=gson.toJson(model);
       return data;
    }

    /**
     * Sends a setrequest for the given amount to summaryUrl. It only reports the outcome and does
     * not refresh the summary.
     */
    private void requestPayment(String requestAmount)
    {
        if (!DeviceInfo.isNetworkConnected(getActivity()))
        {
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message),
                    new OnStringSelectedListener()
                    {
                        @Override
                        public void onStringSelected(String userChoise)
                        {
                        }
                    });
        }
        else
        {
            LoadingDialog.show("Processing...", getActivity(), false);
            new JsonPostTask(getActivity(), new OnStringPairReadyListener()
            {
                @Override
                public void onStringPairReady(String success, String failure)
                {
                  
                    LoadingDialog.dismiss();
                    if (isRemoving())
                        return;
                    
                    try
                    {
                        Gson gson = new Gson();
                        Response response = gson.fromJson(success, Response.class);
                        // A reply whose response field is null makes equals throw, which goes to
                        // the generic catch below.
                        if(response!=null && response.getResponse().equals("OK"))
                        {
                            AlertHelper.showMessageDialogWithCallback(getActivity(),"Congratulations!!", "Payment requested successfully!!" +
                                                                           " Kindly,wait for 5 to 7 business days to get it into payable Reward account with status approved.", new OnStringSelectedListener()
                                                                            {
                                                                                @Override
                                                                                public void  onStringSelected(String choice)
                                                                                {
                                                                                    
                                                                                }
                                                                            });
                                    
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "Some network error occurred.Please try again later.",
                                    Toast.LENGTH_LONG).show();
                        }
                        
                    }
                    catch(JsonSyntaxException je)
                    {
                        je.printStackTrace();
                        Toast.makeText(getActivity(),"Server Error Occured", Toast.LENGTH_LONG).show();
                        
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // This generic catch checks for an attached activity before making its
                        // toast.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(),"Server Error Occured", Toast.LENGTH_LONG).show();
                    }   

                }
            }, "city_deals").execute(summaryUrl, buildPaymentRequest(requestAmount));

        }
    
    }
    
    /**
     * Serialises a getmissingcb request for the stored phone number.
     */
    private String buildMissingRequest()
    {
        BaseUserRequest baseRequest=new BaseUserRequest();
        baseRequest.setReqtype("getmissingcb");
        baseRequest.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        Gson gson= new Gson();
        return gson.toJson(baseRequest);
    }
    
    /**
     * Fetches missing-reward claims and fills the missing-claims table. It runs each time the
     * missing page is instantiated.
     */
    private void loadMissingClaims()
    {
        if (!DeviceInfo.isNetworkConnected(getActivity()))
        {
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message),
                    new OnStringSelectedListener()
                    {
                        @Override
                        public void onStringSelected(String userChoise)
                        {
                        }
                    });
        }
        else
        {
            LoadingDialog.show("Processing...", getActivity(), false);
            new JsonPostTask(getActivity(), new OnStringPairReadyListener()
            {
                @Override
                public void onStringPairReady(String success, String failure)
                {
                  
                    LoadingDialog.dismiss();
                    if (isRemoving())
                        return;
                    
                    
                    try
                    {
                        Gson gson = new Gson();
                        missingResponse = gson.fromJson(success, PamentMissingResponseModel.class);
                         if(missingResponse!=null && missingResponse.getResponse().equals("OK"))
                         {
                            // A null list from the reply makes size() throw, and the generic catch
                            // below only logs it.
                            missingList=missingResponse.getMissingcblist();
                            if(missingList.size()>0)
                            {
                                missingTable.setVisibility(View.VISIBLE);                                
                                missingMessageText.setText("Missing Reward Table");                          
                                missingTable.removeAllViews();
                                addMissingRows(missingList); 
                            }
                            else
                            {
                                missingTable.setVisibility(View.GONE);     
                                missingMessageText.setText("No Missing Reward claims have been submitted by you yet.");                          
                            }                        
                            
                        }
                        else
                        {
                            // A non-OK reply shows the same text as an empty list.
                            missingTable.setVisibility(View.GONE);     
                            missingMessageText.setText("No Missing Reward claims have been submitted by you yet.");                          
                        }
                        
                    }
                    catch(JsonSyntaxException je)
                    {
                        je.printStackTrace();
                        Toast.makeText(getActivity(),"Server Error Occured", Toast.LENGTH_LONG).show();
                        
                    }
                    catch (Exception e)
                    {
                        // Unlike the other callbacks, this one only logs and shows nothing to the
                        // user.
                        e.printStackTrace();
                    }   

                }
            }, "city_deals").execute(summaryUrl, buildMissingRequest());

        }
    
    }

    
    /**
     * Redeems the payable amount at the city server and adds the returned points to the locally
     * stored balance.
     */
    private void redeemPoints(String redeemAmount)
    {
        if (!DeviceInfo.isNetworkConnected(getActivity()))
        {
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message),
                    new OnStringSelectedListener()
                    {
                        @Override
                        public void onStringSelected(String userChoise)
                        {
                        }
                    });
        }
        else
        {
            LoadingDialog.show("Processing...", getActivity(), false);
            new JsonPostTask(getActivity(), new OnStringPairReadyListener()
            {
                @Override
                public void onStringPairReady(String success, String failure)
                {
                  
                    LoadingDialog.dismiss();
                    if (isRemoving())
                        return;
                    
                    
                    try
                    {
                        Gson gson = new Gson();
                        RedeemPointsModel model = gson.fromJson(success, RedeemPointsModel.class);
                        if(model!=null && model.getResponse().equals("OK"))
                        {
                            // epoint must be an integer string. For example, a stored 120 plus
                            // "30" stores 150. Text like "30.5" throws NumberFormatException,
                            // which the generic catch only logs.
                            int currentPoints= Integer.parseInt(model.getEpoint());
                            int oldPoints =AppPreferences.getEarnPoints(getActivity().getApplicationContext());
                            int newPoints=oldPoints+currentPoints;
                            AppPreferences.setEarnPoints(getActivity().getApplicationContext(), newPoints);
                            // Only the label is reset. payableAmount and paymentSummary keep their
                            // values until the next summary load.
                            approvedPaymentText.setText("Approved Payment: Rs.0.00");
                            // Writes to a static view on DashboardActivity, reading back the value
                            // just stored.
                            DashboardActivity.pointsText.setText("(Points: "+AppPreferences.getEarnPoints(getActivity())+")");
                            
                            AlertHelper.showMessageDialogWithCallback(getActivity(),"Congratulations!!", "Points redeemed successfully and added to your current point balance.", new OnStringSelectedListener()
                                                                            {
                                                                                @Override
                                                                                public void  onStringSelected(String choice)
                                                                                {
                                                                                    
                                                                                }
                                                                            });
                                    
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "Some network error occurred.Please try again later.",
                                    Toast.LENGTH_LONG).show();
                        }
                        
                    }
                    catch(JsonSyntaxException je)
                    {
                        je.printStackTrace();
                        Toast.makeText(getActivity(),"Your payment request is not approved yet for point redemption.Please wait for approved status.", Toast.LENGTH_LONG).show();
                        
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }   

                }
            }, "city_deals").execute(redeemUrl, buildRedeemRequest(redeemAmount));

        }
    
    }

    /**
     * Builds the three pages on demand and wires each page's widgets into the fragment's fields
     * and its buttons to the network methods.
     */
    class MyAccountPagerAdapter extends PagerAdapter{

        @Override
        public CharSequence getPageTitle(int position)
        {
              // position indexes tabTitles directly, so it must be below getCount.
              return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        /**
         * Each call inflates a fresh layout, so the fields always point at the most recently
         * created page of that kind.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view =null;
            if(position==0)
            {
               view = getActivity().getLayoutInflater().inflate(R.layout.cashback_myacc_fragment, container,false);
               Button request_button = (Button) view.findViewById(R.id.request_button);
               transactionMessageText = (TextView) view.findViewById(R.id.txvNotransactionData);
               transactionTable = (TableLayout) view.findViewById(R.id.table_main);
               approvedRewardText=(TextView)view.findViewById(R.id.payment_request_point);
               // A new summary fetch starts each time this page is created. The code below uses
               // whatever summary is already held, and the fetch's callback may overwrite it
               // later.
               loadSummary();               
               // Unlike the callback, this check calls equals on the response field, which throws
               // if that field is null.
               if(paymentSummary!=null && paymentSummary.getResponse().equals("OK"))
               {
                   ArrayList<PamentSummarDetail> paymentRequestList=new ArrayList<>();
                   paymentRequestList=paymentSummary.getSummary();
                   if(paymentRequestList.size()>0)
                   {
                     transactionTable.setVisibility(View.VISIBLE);                                
                     transactionMessageText.setText("Transaction Table");                          
                     transactionTable.removeAllViews();
                     addSummaryRows(paymentRequestList);
                   }
                   else
                   {
                       transactionTable.setVisibility(View.GONE);     
                       // The empty case here uses a shorter message than the callback's empty
                       // case.
                       transactionMessageText.setText("No shopping transaction done yet.");                          
                   }
               }
               else
               {
                   transactionTable.setVisibility(View.GONE);     
                   transactionMessageText.setText("No shopping transaction done yet.");                          
               }
              // approvedReward is refreshed from any held summary, even one whose response was not
              // "OK".
              if(paymentSummary!=null)
              {
               approvedReward=Double.parseDouble(paymentSummary.getRequestfor());
               approvedRewardText.setText("Approved Reward: Rs."+approvedReward);  
              } 
               request_button.setOnClickListener(new OnClickListener()
               {
                   @Override
                   public void onClick(View v)
                   {
                      // For example, 249.99 is refused and 250.0 goes on to the confirmation
                      // dialog.
                      if(approvedReward<250)
                      {
                          AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry! Payment threshold not reached",
                                  "You should have atleast Rs.250 Approved Reward to make payment request.", new OnStringSelectedListener()
                                  {
                                      @Override
                                      public void  onStringSelected(String choice)
                                      {
                                          
                                      }
                                  });
                      }
                      else
                      {
                        AlertHelper.showChoiceDialog(getActivity(), new OnStringSelectedListener()
                        {
                            
                            @Override
                            public void onStringSelected(String choice)
                            {
                                // "OK" matches the positive button label passed as the
                                // third-from-last argument below.
                                if(choice.equals("OK"))
                                {
                                    // The amount is formatted with Double.toString, so 300.0 is
                                    // sent as "300.0".
                                    requestPayment(Double.toString(approvedReward));
                                }
                            }
                        },"Make payment request","Do you want to make payment request for your approved Reward?", "OK", "Cancel");

                      }
                   }
               });
               // The page must be added to the container here. isViewFromObject matches pages by
               // identity with the returned view.
               container.addView(view);
            }
            else if (position==1)
            {
                view = getActivity().getLayoutInflater().inflate(R.layout.paymeny_my_acc_fragment, container,false);
                CardView payment_summary= (CardView) view.findViewById(R.id.paymet_summary);  
                approvedPaymentText=(TextView)view.findViewById(R.id.payment_redeem_point);
                Button redeemButton = (Button) view.findViewById(R.id.redeem_button);
                amountEarnedText=(TextView)view.findViewById(R.id.textview_amount_earned);  
                amountPaidText=(TextView)view.findViewById(R.id.textview_amount_paid);
                amountAvailableText=(TextView)view.findViewById(R.id.textview_amount_available);
                amountPendingText=(TextView)view.findViewById(R.id.textview_amount_Pending);
                amountPendingRequestedText=(TextView)view.findViewById(R.id.textview_amount_pending_requested);
                // Without a held summary, the amounts keep their layout defaults until the summary
                // callback fills them.
                if(paymentSummary!=null)
                {
                payableAmount=Double.parseDouble(paymentSummary.getPayable());
                approvedPaymentText.setText("Approved Payment: Rs."+payableAmount);  
                amountEarnedText.setText("Rs."+paymentSummary.getApproved());
                amountPaidText.setText("Rs."+paymentSummary.getPaid());
                amountAvailableText.setText("Rs."+paymentSummary.getRequestfor());
                amountPendingText.setText("Rs."+paymentSummary.getPending());
                amountPendingRequestedText.setText("Rs."+paymentSummary.getPayable());  
                }    
                payment_summary.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The cast requires the host activity to be DashboardActivity; any other
                        // host throws ClassCastException.
                        DashboardActivity act = (DashboardActivity) getActivity();
                        act.showFragment(new PaymentRequestFragment(), "tag_summary_myacc_fragment", null);                   
                    }
                });
                redeemButton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                  {
                      // Before any summary has been parsed, the button does nothing.
                      if(paymentSummary!=null)
                      {
                          // Zero is detected by the exact server text "0.00", not by
                          // payableAmount.
                          if(paymentSummary.getPayable().equals("0.00"))
                          {
                              AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry! No payable Reward available.",
                                      "To redeem cash into MCP, you must have Approved Payment  in your account.", new OnStringSelectedListener()
                                      {
                                          @Override
                                          public void  onStringSelected(String choice)
                                          {
                                              
                                          }
                                      });
                          }
                          else
                          {
                             // The double is passed as text; for example, 150.0 becomes "150.0".
                             redeemPoints(Double.toString(payableAmount));
                          }
                      }
                  }
                });
                container.addView(view);
            }
            else if (position==2)
            {
                view = getActivity().getLayoutInflater().inflate(R.layout.missing_myacc_fragment, container,false);  
                TextView addTicket =(TextView)view.findViewById(R.id.add_ticket);
                missingMessageText = (TextView) view.findViewById(R.id.txvmissing);
                missingTable = (TableLayout) view.findViewById(R.id.table_missing);
                // Claims are fetched on each instantiation. The callback fills this page's table
                // through the fields just assigned.
                loadMissingClaims();  
                addTicket.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        DashboardActivity act = (DashboardActivity) getActivity();
                        // Uses the same tag as the payment summary card when showing its fragment.
                        act.showFragment(new AddTicketFragment(), "tag_summary_myacc_fragment", null);                   
                    }
                });
                container.addView(view);
            }
           // A position outside 0 to 2 returns null without adding anything to the container.
           return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
         }
 
        @Override
        public void  destroyItem(ViewGroup container, int position, Object object) {
            // The removed view stays referenced by the fragment's fields until the page is
            // instantiated again.
            container.removeView((View) object);
        }
        
    }
    /**
     * Appends a header row and then one row per entry. The columns are a blank spacer, logo, date,
     * shopping amount, earning and status. The caller clears the table first.
     */
    public void addSummaryRows(ArrayList<PamentSummarDetail> paymentRequestList)
    {
        int i=0;
       // The header's first cell is a blank spacer that lines up with the blank first cell of each
       // data row. The other header cells use white text on the table drawable.
       TableRow slNo_Row = new TableRow(getActivity());
        TextView sl=new TextView(getActivity());
        sl.setText("       ");
        sl.setGravity(Gravity.CENTER);
        sl.setPadding(10, 10, 10, 10);
        slNo_Row.addView(sl);

        TextView slNo_Text=new TextView(getActivity());
        slNo_Text.setText(" Logo ");
        slNo_Text.setTextColor(getResources().getColor(R.color.white));
        slNo_Text.setBackgroundResource(R.drawable.table);
        slNo_Text.setGravity(Gravity.CENTER);
        slNo_Text.setPadding(10, 8, 10, 8);    
        slNo_Row.addView(slNo_Text);

        TextView treatment_date=new TextView(getActivity());
        treatment_date.setText(" Date ");
        treatment_date.setTextColor(getResources().getColor(R.color.white));
        treatment_date.setBackgroundResource(R.drawable.table);
        treatment_date.setGravity(Gravity.CENTER);
        treatment_date.setPadding(10, 10, 10, 10); 
        slNo_Row.addView(treatment_date);

        TextView savings=new TextView(getActivity());
        savings.setText(" Shopping Amount ");
        savings.setTextColor(getResources().getColor(R.color.white));
        savings.setBackgroundResource(R.drawable.table);
        savings.setGravity(Gravity.CENTER);
        savings.setPadding(10, 10, 10, 10); 
        slNo_Row.addView(savings);


        TextView service_nature=new TextView(getActivity());
        service_nature.setText(" Earning ");
        service_nature.setTextColor(getResources().getColor(R.color.white));
        service_nature.setBackgroundResource(R.drawable.table);
        service_nature.setGravity(Gravity.CENTER);
        service_nature.setPadding(10, 10, 10, 10); 
        slNo_Row.addView(service_nature);

        TextView s=new TextView(getActivity());
        s.setText(" Status ");
        s.setTextColor(getResources().getColor(R.color.white));
        s.setBackgroundResource(R.drawable.table);
        s.setGravity(Gravity.CENTER);
        s.setPadding(10, 10, 10, 10); 
        slNo_Row.addView(s);
        transactionTable.addView(slNo_Row);
        for(i=0;i<paymentRequestList.size();i++)
        {
            TableRow row = new TableRow(getActivity());
            final TextView sl_no=new TextView(getActivity());
            sl_no.setText("     ");
            sl_no.setGravity(Gravity.CENTER);
            sl_no.setPadding(20, 10, 20, 10);
            row.addView(sl_no);
            
            ImageView imageview=new ImageView(getActivity()); 
            // The height is a fixed 100 pixels, so logo, date, amount, earning and status cells
            // share one row height.
            TableRow.LayoutParams tableRowParams=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,100);
            imageview.setLayoutParams(tableRowParams);
            imageview.setPadding(10, 10, 10, 10);
            // Picasso loads the logo asynchronously and shows default_banner until it arrives. A
            // null logo gets default_banner directly.
            if(paymentRequestList.get(i).getStorelogo()!=null)
                Picasso.with(getActivity().getApplicationContext())
                .load(paymentRequestList.get(i).getStorelogo())
                .placeholder(getResources().getDrawable(R.drawable.default_banner))
                .into(imageview);
            else
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.default_banner));
            imageview.setBackgroundResource(R.drawable.table1);
            row.addView(imageview);
            
            TextView date= new TextView(getActivity());
            TableRow.LayoutParams tableRowParams1=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,100);
            date.setLayoutParams(tableRowParams1);
            // Entry values are shown as the server sent them, without parsing or formatting.
            date.setText(paymentRequestList.get(i).getDateon());
            date.setTextColor(Color.BLACK);
            date.setBackgroundResource(R.drawable.table1);
            date.setGravity(Gravity.CENTER);
            date.setPadding(20, 10, 20, 10);
            row.addView(date);
            
            TextView shopingAmount= new TextView(getActivity());
            TableRow.LayoutParams tableRowParams2=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,100);
            shopingAmount.setLayoutParams(tableRowParams2);
            shopingAmount.setText(paymentRequestList.get(i).getShopamount());
            shopingAmount.setTextColor(Color.BLACK);
            shopingAmount.setBackgroundResource(R.drawable.table1);
            shopingAmount.setGravity(Gravity.CENTER);
            shopingAmount.setPadding(20, 10, 20, 10);
            row.addView(shopingAmount);
            
            TextView reward= new TextView(getActivity());
            TableRow.LayoutParams tableRowParams3=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,100);
            reward.setLayoutParams(tableRowParams3);
            reward.setText(paymentRequestList.get(i).getCashback());
            reward.setTextColor(Color.BLACK);
            reward.setBackgroundResource(R.drawable.table1);
            reward.setGravity(Gravity.CENTER);
            reward.setPadding(20, 10, 20, 10);
            row.addView(reward);
            
            TextView status= new TextView(getActivity());
            TableRow.LayoutParams tableRowParams4=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,100);
            status.setLayoutParams(tableRowParams4);
            status.setText(paymentRequestList.get(i).getStatus());
            status.setTextColor(Color.BLACK);
            status.setBackgroundResource(R.drawable.table1);
            status.setGravity(Gravity.CENTER);
            status.setPadding(20, 10, 20, 10);
            row.addView(status);
            transactionTable.addView(row);
        }
        
    }

    /**
     * Appends a header row and one row per claim. The columns are a blank spacer, query date,
     * retailer name, transaction amount and status.
     */
    public void addMissingRows(ArrayList<PamentMissingModel> missingList)
    {
        int i=0;
       TableRow slNo_Row = new TableRow(getActivity());
        TextView sl=new TextView(getActivity());
        sl.setText("       ");
        sl.setGravity(Gravity.CENTER);
        sl.setPadding(10, 10, 10, 10);
        slNo_Row.addView(sl);

        TextView slNo_Text=new TextView(getActivity());
        slNo_Text.setText(" Date Of Query ");
        slNo_Text.setTextColor(getResources().getColor(R.color.white));
        slNo_Text.setBackgroundResource(R.drawable.table);
        slNo_Text.setGravity(Gravity.CENTER);
        slNo_Text.setPadding(10, 8, 10, 8);    
        slNo_Row.addView(slNo_Text);

        TextView treatment_date=new TextView(getActivity());
        treatment_date.setText(" Retailer Name ");
        treatment_date.setTextColor(getResources().getColor(R.color.white));
        treatment_date.setBackgroundResource(R.drawable.table);
        treatment_date.setGravity(Gravity.CENTER);
        treatment_date.setPadding(10, 10, 10, 10); 
        slNo_Row.addView(treatment_date);

        TextView savings=new TextView(getActivity());
        savings.setText(" Transaction Amount(Rs.)");
        savings.setTextColor(getResources().getColor(R.color.white));
        savings.setBackgroundResource(R.drawable.table);
        savings.setGravity(Gravity.CENTER);
        savings.setPadding(10, 10, 10, 10); 
        slNo_Row.addView(savings);


        TextView service_nature=new TextView(getActivity());
        service_nature.setText(" Status ");
        service_nature.setTextColor(getResources().getColor(R.color.white));
        service_nature.setBackgroundResource(R.drawable.table);
        service_nature.setGravity(Gravity.CENTER);
        service_nature.setPadding(10, 10, 10, 10); 
        slNo_Row.addView(service_nature);


        // The header goes in before the loop, so the table always begins with it, even for an
        // empty list.
        missingTable.addView(slNo_Row);
        for(i=0;i<missingList.size();i++)
        {
            TableRow row = new TableRow(getActivity());
            final TextView sl_no=new TextView(getActivity());
            sl_no.setText("     ");
            sl_no.setGravity(Gravity.CENTER);
            sl_no.setPadding(20, 10, 20, 10);
            row.addView(sl_no);
            
            TextView date= new TextView(getActivity());
            TableRow.LayoutParams tableRowParams1=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,100);
            date.setLayoutParams(tableRowParams1);
            date.setText(missingList.get(i).getTicketdate());
            date.setTextColor(Color.BLACK);
            date.setBackgroundResource(R.drawable.table1);
            date.setGravity(Gravity.CENTER);
            date.setPadding(20, 10, 20, 10);
            row.addView(date);
            
            TextView shopingAmount= new TextView(getActivity());
            TableRow.LayoutParams tableRowParams2=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,100);
            shopingAmount.setLayoutParams(tableRowParams2);
            // The view named shopingAmount holds the store name, matching the Retailer Name
            // header.
            shopingAmount.setText(missingList.get(i).getStore());
            shopingAmount.setTextColor(Color.BLACK);
            shopingAmount.setBackgroundResource(R.drawable.table1);
            shopingAmount.setGravity(Gravity.CENTER);
            shopingAmount.setPadding(20, 10, 20, 10);
            row.addView(shopingAmount);
            
            TextView reward= new TextView(getActivity());
            TableRow.LayoutParams tableRowParams3=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,100);
            reward.setLayoutParams(tableRowParams3);
            // The view named reward holds the transaction amount, matching the Transaction Amount
            // header.
            reward.setText(missingList.get(i).getTrnamount());
            reward.setTextColor(Color.BLACK);
            reward.setBackgroundResource(R.drawable.table1);
            reward.setGravity(Gravity.CENTER);
            reward.setPadding(20, 10, 20, 10);
            row.addView(reward);
            
            TextView status= new TextView(getActivity());
            TableRow.LayoutParams tableRowParams4=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,100);
            status.setLayoutParams(tableRowParams4);
            status.setText(missingList.get(i).getTicketstatus());
            status.setTextColor(Color.BLACK);
            status.setBackgroundResource(R.drawable.table1);
            status.setGravity(Gravity.CENTER);
            status.setPadding(20, 10, 20, 10);
            row.addView(status);
            missingTable.addView(row);
        }
        
    }

    
}
