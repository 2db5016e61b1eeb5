/*
 * Shows the cart items kept in the local cart table, totals their prices, lets the user trade
 * points for a discount, and posts an order for online payment. onCreateView loads the items,
 * binds CartAdapter and calls refreshTotals. The buy button checks that every item shares one
 * vendor, then showAddressDialog asks for an address and calls placeOrder. placeOrder posts the
 * JSON from buildOrderJson to orderUrl and opens a payment web view when the reply is "OK". The
 * fields totalPrice, usedPoints and payableAmount are shared: refreshTotals and the points
 * checkbox write them, and the address dialog sends them with the order.
 */
package com.garterex.mycity.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.system.db.tables.ProductCartStore;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.CartAdapter;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.response.OnlineRechargeMobileResponse;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogInnerResponse;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.util.ArrayList;

import org.json.JSONObject;

public class CartFragment extends Fragment {

	private TextView emptyView;
	private RelativeLayout rootLayout;
	private TextView totalPriceView;
	private RecyclerView cartList;
	private CartAdapter cartAdapter;
	private RecyclerView.LayoutManager layoutManager;
	private LinearLayout availablePointsLayout;
	private TextView totalPointsView;
	private TextView buyButton;
	/**
	 * Whole-rupee cart total set by refreshTotals; the points checkbox limits its discount against
	 * it.
	 */
	private float totalPrice = 0.0f;
	private ProductCartStore cartDatabase;
	private ArrayList<ShoppingCatalogInnerResponse> cartItems;
	private String orderUrl;
	private LinearLayout footerLayout;
	private LinearLayout pointsFooterLayout;
	private LinearLayout discountPriceLayout;
	private TextView usedPointsView;
	private TextView discountedPriceView;
	private CheckBox usePointsCheckBox;
	private boolean pointsApplied;
	/**
	 * Discount in rupees, not points: the points spent are usedPoints * 12, which is also the
	 * value sent as "ePoints".
	 */
	private int usedPoints=0;
	private int userPoints;
	/**
	 * Amount sent with the order: totalPrice, or totalPrice minus usedPoints while the points box
	 * is checked.
	 */
	private float payableAmount;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cartlist_layout, container, false);
		orderUrl = "http://D"
				+ AppPreferences.getCityUrl(getActivity()).split("cityId=")[1] + ".orders.example/android/process_new.aspx";
		rootLayout = (RelativeLayout)view.findViewById(R.id.rltRoot);
		totalPriceView = (TextView) view.findViewById(R.id.txvTotalPrice);
		emptyView = (TextView) view.findViewById(R.id.txvEmpty);
		footerLayout = (LinearLayout) view.findViewById(R.id.footer);
		discountPriceLayout = (LinearLayout) view.findViewById(R.id.discountPrice);
		pointsFooterLayout = (LinearLayout) view.findViewById(R.id.ptsFooter);
		availablePointsLayout = (LinearLayout) view.findViewById(R.id.lnrAvailablePoints);
		cartList = (RecyclerView) view.findViewById(R.id.lstCart);
		buyButton = (TextView) view.findViewById(R.id.txvBuy);
		totalPointsView = (TextView) view.findViewById(R.id.txvTotalPoints);
		usedPointsView = (TextView) view.findViewById(R.id.txvUsedPoints);
		discountedPriceView = (TextView) view.findViewById(R.id.txvTotalDiscountedPoints);
		usePointsCheckBox = (CheckBox) view.findViewById(R.id.chckPoints);
		// Html.fromHtml turns the tags into a line break and small text on the checkbox label.
		usePointsCheckBox.setText(Html
				.fromHtml("Use MyCity Points <br> <small> (Min. 240 Points)</small>"));
		cartList.setHasFixedSize(true);

		cartDatabase = new ProductCartStore(getActivity());
		cartItems = new ArrayList<ShoppingCatalogInnerResponse>();
		cartItems = cartDatabase.getAllCartItems();
		userPoints=AppPreferences.getPoints(getActivity());
		totalPointsView.setText(AppPreferences.getPoints(getActivity())+" points"); 
		
		
		// Hides the points section when the user has fewer than 240 points; refreshTotals decides
		// again once the cart total is known.
		setPointsVisible(userPoints<240);
		
		
		layoutManager = new LinearLayoutManager(getActivity());
		cartList.setLayoutManager(layoutManager);
		cartAdapter = new CartAdapter(getActivity(),this);
		cartAdapter.setItems(cartItems);
		cartList.setAdapter(cartAdapter);
		// Runs after the adapter and views exist, because it writes the price views and unchecks
		// the points box.
		refreshTotals();

		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Counts rows in the cart table rather than the in-memory list.
				if(cartDatabase.getCartCount()!=0){
					
					boolean mismatch=false;
					// The first item's vendor is the reference, and the loop stops at the first
					// item with a different vendor.
					String vendorId=cartItems.get(0).getVendorid();
					cartItems.get(0).getIsPayOnline();
					
					for(ShoppingCatalogInnerResponse item:cartItems){
						if(!vendorId.equals(item.getVendorid())){
							mismatch=true;
							break;
						}						
					}
					
					
					if(mismatch){
						AlertHelper.showMessageDialogWithCallback(
								getActivity(),
								"Vendor mismatch",
								getString(R.string.vendor_id_mismatch_in_cart),
								new OnStringSelectedListener() {

									@Override
									public void onStringSelected(String value) {
									}
								});
						return;
					}else{
						
						// Whether the cash-on-delivery checkbox is offered depends on the first
						// item only.
						showAddressDialog(cartItems.get(0).isCod());
					}
					
				}else{
					
					Snackbar.make(rootLayout, "Cart is Empty !", Snackbar.LENGTH_SHORT).show();
				}
				
				
		
			}
		});

		usePointsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					pointsApplied=true;
					// Twelve points buy one rupee, and at least 5 INR stays payable. With 600
					// points and a 100 INR total, min(50, 95) gives 50, shown as "600 Points", and
					// the payable amount is 50. With a 30 INR total, min(50, 25) gives 25, and the
					// payable amount is 5.
					usedPoints=(int) Math.min(userPoints/12, totalPrice-5);
					usedPointsView.setText((usedPoints*12)+" Points");
					payableAmount=(totalPrice-usedPoints);
					discountedPriceView.setText(payableAmount+" INR");
					
				}
				else
				{
					pointsApplied=false;
					usedPointsView.setText("0 Points");
					payableAmount=(totalPrice);
					usedPoints=0;
					// Unchecking copies the undiscounted total text back into the discounted view.
					discountedPriceView.setText(totalPriceView.getText().toString());
				}
				
			}
		});
		return view;
	}
	
	private void refreshTotals(){
		
		
		// A null or empty list only shows zeros; totalPrice and payableAmount keep their values.
		if (cartItems == null || (cartItems != null && cartItems.size() == 0)) {
			totalPriceView.setText("0 INR");
			discountedPriceView.setText("0 INR");
		} else {
			int priceCounter = 0;
			for (ShoppingCatalogInnerResponse cartItem : cartItems) {
				// The rate text is read up to its first space, so "120 INR" gives 120. Each line's
				// product is truncated to an int: 120.5 × 3 gives 361. Text that is not a number
				// throws NumberFormatException.
				float productRate = Float.parseFloat(cartItem.getRate().split(" ")[0]);
				priceCounter+=(int) ((cartItem.getQuantity())*productRate);
			}
			totalPriceView.setText(priceCounter+" INR");
			discountedPriceView.setText(priceCounter+" INR");
			// Points are hidden below a 25 INR total (24 - 5 = 19 < 20) or below 240 user points,
			// so a discount always leaves at least 5 INR and uses at least 20 INR.
			if(priceCounter-5<20 || userPoints<240){
				setPointsVisible(true);
			}else{
				setPointsVisible(false);
			}
			totalPrice=priceCounter;
			// If the box was checked, unchecking it fires the listener, which clears usedPoints;
			// the next line sets payableAmount to the total either way.
			usePointsCheckBox.setChecked(false);
			payableAmount=totalPrice;
		}
	}
	
	/**
	 * Builds the JSON body of the online payment order request.
	 */
	private String buildOrderJson(String amount,String points, String productIds, String quantity, String address,boolean isCOD) {

		JSONObject jsonObject = new JSONObject();
		try {
			// "login" is also the type tag that placeOrder passes to JsonPostTask and checks in
			// its callback.
			jsonObject.put("reqtype", "login");
			jsonObject.put("service", "onlinepayment");
			jsonObject.put("userid", AppPreferences.getUserId(getActivity()));
			jsonObject.put("regid", AppPreferences.getRegId(getActivity()));
			jsonObject.put("productid", productIds);
			jsonObject.put("amount", amount);
			jsonObject.put("ePoints", points);
			jsonObject.put("opcode", "-1");
			jsonObject.put("mobileno", "");
			jsonObject.put("qty", quantity);
			jsonObject.put("isCOD",isCOD?"Y":"N");
			jsonObject.put("address", address);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();

	}
	

	
	
	// Passing true hides the points section.
	private void setPointsVisible(boolean visibility) {
		if (visibility) {
			pointsFooterLayout.setVisibility(View.GONE);
			availablePointsLayout.setVisibility(View.GONE);
			discountPriceLayout.setVisibility(View.GONE);
		} else {
			pointsFooterLayout.setVisibility(View.VISIBLE);
			availablePointsLayout.setVisibility(View.VISIBLE);
			discountPriceLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passing false shows the points sections again; setCartItems then calls refreshTotals, which
	 * can hide them.
	 */
	private void setEmptyVisible(boolean visibility) {
		if (visibility) {
			emptyView.setVisibility(View.VISIBLE);
			footerLayout.setVisibility(View.GONE);
			pointsFooterLayout.setVisibility(View.GONE);
			availablePointsLayout.setVisibility(View.GONE);
			discountPriceLayout.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			footerLayout.setVisibility(View.VISIBLE);
			pointsFooterLayout.setVisibility(View.VISIBLE);
			availablePointsLayout.setVisibility(View.VISIBLE);
			discountPriceLayout.setVisibility(View.VISIBLE);
		}
	}

	protected void placeOrder(String amount,String points, String productIds, String quantity, String address,boolean isCOD) {
		// When offline, only a message is shown and no request is made.
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			Snackbar.make(rootLayout,getString(R.string.initial_network_message), Snackbar.LENGTH_SHORT).show();
		} else {
			LoadingDialog.show("Sending buy product request...", getActivity(), false);
			new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

				@Override
				public void onStringPairReady(String result, String type) {
					// The loading dialog is dismissed before any parsing, so it closes whatever
					// the reply is.
					LoadingDialog.dismiss();
					try {
						// Replies with any other type tag are ignored.
						if (type.equals("login")) {
							Gson gsonConverter = new Gson();
							OnlineRechargeMobileResponse response = gsonConverter.fromJson(result, OnlineRechargeMobileResponse.class);
							System.out.println("Print the response " + response.getResponse());
							// On "OK" the redirect URL goes to PaymentWebViewFragment under
							// "extra_web_url"; any other response text is shown to the user as is.
							if (response.getResponse().equals("OK")) {
								FlurryAgent.logEvent("On Online Payment");

								Bundle extras = new Bundle();
								extras.putString("extra_web_url", response.getRedirect());
								totalPrice=0;
								((DashboardActivity) getActivity()).showFragment(
										new PaymentWebViewFragment(), "tag_online_recharge_fragment", extras);						
							} else {
								Snackbar.make(rootLayout, response.getResponse(), Snackbar.LENGTH_SHORT).show();
							}
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						Snackbar.make(rootLayout, "Server Error Occured", Snackbar.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
						Snackbar.make(rootLayout, "Server Error Occured", Snackbar.LENGTH_SHORT).show();
					}
				}
			}, "login").execute(new String[] { orderUrl, buildOrderJson(amount,points, productIds, quantity, address,isCOD) });
		}
	}

	
	/**
	 * Replaces the cart items shown by the adapter and recalculates the totals.
	 * 
	 * @param items
	 */
	public void setCartItems(ArrayList<ShoppingCatalogInnerResponse> items) {
		// items must be non-null. The empty view is toggled from the new list before it replaces
		// cartItems.
		setEmptyVisible(items.size() == 0);
		// Cleared first because refreshTotals recomputes totalPrice only for a non-empty list.
		totalPrice=0;
		cartItems = items;
		cartAdapter.setItems(items);
		cartAdapter.notifyDataSetChanged();
		refreshTotals();
		
		
	}

	public void showAddressDialog(final boolean isCOD) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		// The dialog fields are filled from the saved address, name and email when these are not
		// empty.
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.addresslayout, null);
		final EditText addressEdit = (EditText) dialogView.findViewById(R.id.edtAddress);
		final EditText nameEdit = (EditText) dialogView.findViewById(R.id.edtName);
		final EditText emailEdit = (EditText) dialogView.findViewById(R.id.edtEmail);
		final CheckBox codCheckBox=(CheckBox) dialogView.findViewById(R.id.chkCOD);
		
		if(isCOD){
			codCheckBox.setVisibility(View.VISIBLE);
		}else{
			codCheckBox.setVisibility(View.GONE);
		}
		
		final String address = AppPreferences.getAddress(getActivity());
		if (!TextUtils.isEmpty(address)) {
			addressEdit.setText(address);
		}
		final String name = AppPreferences.getName(getActivity());
		if (!TextUtils.isEmpty(name)) {
			nameEdit.setText(name);
		}
		
		final String email = AppPreferences.getEmail(getActivity());
		if (!TextUtils.isEmpty(email)) {
			emailEdit.setText(email);
		}

		dialogBuilder.setView(dialogView)
		.setTitle("Address")
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the address is required before ordering.
				if (!TextUtils.isEmpty(addressEdit.getText())) {
					String qty = "";
					String productids = "";
					float price=0f;
					// Builds comma lists with a trailing comma: two items with quantities 2 and 1
					// give "2,1,", matched in order with product ids such as "p1,p2,".
					for (ShoppingCatalogInnerResponse item : cartItems) {
						qty += item.getQuantity() + ",";
						productids += item.getProductid() + ",";
						price+=Float.parseFloat(item.getRate().split(" ")[0]);
						
					}
					// The address is saved before the request, so it fills the dialog next time
					// whatever the order's outcome.
					AppPreferences.setAddress(getActivity(), addressEdit.getText().toString());
					// The amount goes out as float text, such as "50.0", and the points as
					// usedPoints * 12, such as "600".
					placeOrder(payableAmount+"",usedPoints*12+"", productids, qty, addressEdit.getText().toString(),codCheckBox.isChecked());
				
					
				} else {
					Snackbar.make(rootLayout, "Enter a proper address",Snackbar.LENGTH_SHORT).show();
				}
				
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Cancel only closes the dialog; nothing is saved or sent.
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		
	

	
	}
}
