/*
 * Shows four point-range buttons; tapping one posts a request for that slab to a city-specific
 * endpoint, either as a product catalog or as deals depending on the fragment argument. The reply
 * comes back through onStringPairReady, which parses it and opens one of two catalog fragments on
 * the host DashboardActivity. onCreateView must run first, because it sets catalogUrl and
 * dealsMode, which every later request reads. The flag chosen in loadCatalog is both the request
 * type in the JSON body and the key that selects the parsing branch when the reply arrives.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.callbacks.StringSelectionCallback;
import com.garterex.mycity.callbacks.WebServiceCallback;
import com.garterex.mycity.constants.Transaction;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.utils.DialogUtils;
import com.garterex.mycity.utils.NetworkUtils;
import com.garterex.mycity.utils.ProgressDialogUtils;
import com.garterex.mycity.utils.UserUtils;
import com.garterex.mycity.webservices.model.request.ShoppingCatalogRequest;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;
import com.garterex.mycity.webservices.tasks.WebServiceTask;

public class RedeemPointsFragment2 extends Fragment implements View.OnClickListener,WebServiceCallback{
	/**
	 * Built once in onCreateView and used as the target of every slab request.
	 */
	private String catalogUrl;
	/**
	 * Decides the request flag, the request fields and so which branch of onStringPairReady
	 * handles the reply.
	 */
	private boolean dealsMode;


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View	view=inflater.inflate(R.layout.fragment_redeem_points, container,false);
		// the stored city value carries the id after "cityId="
		catalogUrl="https://D"+UserUtils.getCityId(getActivity()).split("cityId=")[1]+".cityportal.example/android/process_new.aspx";
		TextView txvRecharge=(TextView)view.findViewById(R.id.txvRecharge),txvVendors=(TextView)view.findViewById(R.id.txvVendors),txvArticleProfessional=(TextView)view.findViewById(R.id.txvArticleProfessional),txvPhysicalProducts=(TextView)view.findViewById(R.id.txvPhysicalProducts);
		LinearLayout linearLayoutRedeem=(LinearLayout)view.findViewById(R.id.layout_deal_sub_redeem);
		view.findViewById(R.id.txvHeader).setVisibility(TextView.VISIBLE);
		linearLayoutRedeem.setVisibility(View.VISIBLE);

		// These labels match the slab strings sent in onClick exactly; changing one means changing
		// the other.
		txvRecharge.setText("0-1000");
		txvVendors.setText("1001-5000");
		txvArticleProfessional.setText("5001-15000");
		txvPhysicalProducts.setText("15001-Above");

		txvRecharge.setOnClickListener(this);
		txvVendors.setOnClickListener(this);
		txvArticleProfessional.setOnClickListener(this);
		txvPhysicalProducts.setOnClickListener(this);
		// Bundle.getBoolean returns false for a missing key, so without the argument the fragment
		// runs in catalog mode.
		dealsMode=getArguments().getBoolean("extra_is_deals");
		return view;
	}
	
	

	@Override
	public void onStringPairReady(String response, String requestFlag) {
		// Dismissed before parsing so the dialog opened in loadCatalog closes on every outcome,
		// including errors.
		ProgressDialogUtils.dismissDialog();
		try{
			// requestFlag is the flag passed to WebServiceTask in loadCatalog; any other flag is
			// ignored.
			if(requestFlag.equals("prod_catelog")){
				ShoppingCatalogResponseOuter responseObject=new Gson().fromJson(response,ShoppingCatalogResponseOuter.class);
				if(responseObject!=null&&responseObject.getResponse().equals("OK")){
					Bundle bundle=new Bundle();
					bundle.putString("extra_vendor_name", "Redemption Shop");
					bundle.putString("extra_vendor_icon_path", "");
					bundle.putBoolean("extra_is_redemption_shop", true);
					bundle.putBoolean("extra_is_deals", false);
					// Catalog mode hands over the whole parsed response, while deals mode passes
					// only the product list.
					bundle.putParcelable("extra_catalog_info", responseObject);
					bundle.putString("extra_vendor_rating", "5");
					String cod=responseObject.getCod();
					// True only for exactly "Y"; null or any other value gives false.
					bundle.putBoolean("extra_vendor_is_cod",cod==null?false:cod.equals("Y")?true:false);
					((DashboardActivity)getActivity()).showFragment(new ShoppingCatalogFragment(), "tag_shopping_catalog_pager_fragment", bundle);

				}else{
					Toast.makeText(getActivity(), "Some error occurred, please try again later !", 1).show();
				}
			}else if(requestFlag.equals("prod_deals")){
				ShoppingCatalogResponseOuter responseObject=new Gson().fromJson(response,ShoppingCatalogResponseOuter.class);
				if(responseObject!=null&&responseObject.getResponse().equals("OK")){
					Bundle bundle=new Bundle();
					bundle.putString("extra_vendor_id", "101");
					bundle.putString("extra_vendor_icon_path", "");
					bundle.putString("extra_vendor_rating", "5");
					bundle.putString("extra_vendor_mob_no", responseObject.getContactno());
					bundle.putString("extra_vendor_name", "Redeem Deals");
					bundle.putInt(Transaction.TRANSACTION_TYPE, 2);
					bundle.putParcelableArrayList("extra_catalog_info", responseObject.getProductlist());
					((DashboardActivity)getActivity()).showFragment(new ShoppingCatalogFragment2(), "tag_shopping_catalog_pager_fragment", bundle);

				}else{
					Toast.makeText(getActivity(), "Some error occurred, please try again later !", 1).show();
				}
			}
		}catch (JsonSyntaxException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Server Error Occured", 1).show();
		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Some error occurred, please try again later !", 1).show();
		}
	}
	
	private void loadCatalog(String slab){
		// Returns before the progress dialog is shown, so no request is sent and nothing is left
		// to dismiss.
		if(!NetworkUtils.isNetworkAvailable(getActivity())){
			DialogUtils.showNeutralDialog(getActivity(), "Sorry", getString(R.string.initial_network_message), new StringSelectionCallback() {
				@Override
				public void onStringSelected(String string) {
				}
			});
			return;
		}
		ProgressDialogUtils.showProgressDialog("Loading...", getActivity(), false);
		// The same string becomes reqtype in the body and comes back as requestFlag.
		String flag=dealsMode?"prod_deals":"prod_catelog";
		new WebServiceTask(getActivity(), this, flag).execute(catalogUrl,buildCatalogRequest(slab,flag));
	}
	
	private String buildCatalogRequest(String slab,String type){
		ShoppingCatalogRequest request=new ShoppingCatalogRequest();
		request.setReqtype(type);
		request.setSlab(slab);
		request.setUserid(UserUtils.getUserId(getActivity()));
		// Deals requests carry the city id; catalog requests carry an empty search string and
		// vendor id "101" instead.
		if(dealsMode){
			String cityId=UserUtils.getCityId(getActivity()).split("cityId=")[1];
			request.setCityid(cityId);
		}else{
			request.setSearchstring("");
			request.setVendorid("101");
		}
		
		Gson gson=new Gson();
		return gson.toJson(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txvRecharge:
			loadCatalog("0-1000");
			break;

		case R.id.txvVendors:
			loadCatalog("1001-5000");
			break;

		case R.id.txvArticleProfessional:
			loadCatalog("5001-15000");
			break;

		case R.id.txvPhysicalProducts:
			loadCatalog("15001-Above");
			break;

		// Clicks from other views do nothing.
		default:
			break;
		}
	}
	
}
