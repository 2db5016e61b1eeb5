/*
 * Shows a vendor's posted ads, either advertisements when the flow value is 1 or professional
 * articles otherwise, and lets the vendor delete them or open VendorAdFragment to add more. The
 * list starts from the launch arguments. onResume merges in stored uploads of the same flow from
 * AdUploadStore and starts listening for "ad_upload" local broadcasts, which update an item's
 * status and server id by its unique id until onPause stops listening. Deleting posts a JSON
 * request through MultipartUploadTask and removes the item when the reply is OK.
 */
package com.garterex.mycity.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.system.db.tables.AdUploadStore;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.VendorAdsAdapter;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.VendorAdsAddDeleteRequest;
import com.garterex.mycity.webservices.model.response.FileUploadResponse;
import com.garterex.mycity.webservices.model.response.VendorAreaUploadAdResponse;
import com.garterex.mycity.webservices.task.MultipartUploadTask;

import java.util.ArrayList;

public class VendorAreaCatalogFragment extends Fragment {

	private ListView adListView;
	private VendorAdsAdapter adapter;

	private ArrayList<VendorAreaUploadAdResponse> adList;
	private String vendorId;
	private String processUrl;
	/**
	 * 1 means advertisements and any other value professional articles; it filters stored uploads
	 * and broadcasts and picks the delete request type.
	 */
	private int adFlowFrom;
	private AdUploadStore adDatabase;
	/**
	 * Turns stored requests of the current flow into list items; inserting each at index 0
	 * reverses the store's order, and a null or empty store yields an empty list.
	 */
	private ArrayList<VendorAreaUploadAdResponse> loadPendingUploads() {
		ArrayList<VendorAreaUploadAdResponse> uploads = new ArrayList<VendorAreaUploadAdResponse>();

		ArrayList<VendorAdsAddDeleteRequest> pendingUploads = adDatabase.getAllAds();
		if (pendingUploads != null && pendingUploads.size() > 0) {
			for (VendorAdsAddDeleteRequest request : pendingUploads) {
				if(request.getAdType()!=adFlowFrom)
					continue;
				VendorAreaUploadAdResponse ad = new VendorAreaUploadAdResponse();
				ad.setAdid(request.getAdid());
				ad.setAdname(request.getAdname());
				ad.setEpoint(request.getEpoints());
				ad.setFilePath(request.getFilePath());
				ad.setFiletype(request.getFiletype());
				ad.setStatus(request.getStatus());
				ad.setUniqueId(request.getUniqueId());
				uploads.add(0, ad);								
			}
		}
		return uploads;
	}

	/**
	 * Ignores broadcasts for the other flow; for a matching unique id it copies the new status and
	 * server-assigned ad id into the item and refreshes the adapter. A broadcast without an item
	 * id reads as -1 and is skipped.
	 */
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int flow=intent.getIntExtra("extra_upload_flow", -1);
			if(flow!=adFlowFrom)
				return;
			
			long id = intent.getLongExtra("extra_upload_item_id", -1);
			if (id != -1) {
				for (int i = 0; i < adList.size(); i++) {
					VendorAreaUploadAdResponse item = adList.get(i);
					// The loop does not stop at the first match, so every item with this unique id
					// is updated.
					if (item.getUniqueId() != id) continue;
					adList.get(i).setStatus(intent.getIntExtra("extra_upload_item_status", 0));
					adList.get(i).setAdid(intent.getStringExtra("extra_upload_server_alloted_id"));
					adapter.setAds(adList);
					adapter.notifyDataSetChanged();
				}					
			}
		}		
	};
	
	/**
	 * Builds the delete request JSON from the item at position, with reqtype postad for flow 1 and
	 * postprofad otherwise.
	 */
	private String buildDeleteRequest(int position) {
		VendorAdsAddDeleteRequest request=new VendorAdsAddDeleteRequest();
		request.setAction("delete");
		request.setAdid(adList.get(position).getAdid());
		request.setAdname(adList.get(position).getAdname());
		request.setEpoints(adList.get(position).getEpoint());
		request.setFiletype(adList.get(position).getFiletype());
		request.setReqtype(adFlowFrom==1?"postad":"postprofad");
		request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
		request.setVendorid(vendorId);
		return new Gson().toJson(request);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_vendor_area_catalog, container, false);
		TextView txvHeader=(TextView)view.findViewById(R.id.txvHeader);
		adListView=(ListView)view.findViewById(R.id.listProduct);		
		adDatabase=new AdUploadStore(getActivity());
		processUrl="http://D"+AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]+".portal.example/android/process_new.aspx";

		// Reads the launch arguments, falling back to savedInstanceState if that throws.
		try {
			adList=getArguments().getParcelableArrayList("extra_vendor_area_ads_info");
			vendorId=getArguments().getString("extra_selected_vendor_id");
			adFlowFrom=getArguments().getInt("extra_vendor_area_flow_from");
		} catch (Exception e) {
			e.printStackTrace();
			adList=savedInstanceState.getParcelableArrayList("extra_vendor_area_ads_info");
			vendorId=savedInstanceState.getString("extra_selected_vendor_id");
			adFlowFrom=savedInstanceState.getInt("extra_vendor_area_flow_from");
		}
		if(adFlowFrom==1)
			txvHeader.setText("Post Advertisement");
		else
			txvHeader.setText("Professional Article");
		// Without an ad list the adapter is never created or attached.
		if(adList!=null)
		{			
			adapter  = new VendorAdsAdapter(getActivity(),this);
			adapter.setAds(adList);
			adListView.setAdapter(adapter);
		}
		view.findViewById(R.id.fabAddMore).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle args=new Bundle();
				args.putString("extra_selected_vendor_id", vendorId);
				args.putInt("extra_vendor_area_flow_from", adFlowFrom);
				((DashboardActivity) getActivity()).showFragment(new VendorAdFragment(), "tag_vendor_add_ads_fragment", args);
			}

		});
		return view;
	}

	/**
	 * Removes a row from the local upload store by its row id and reports by toast whether any row
	 * was deleted, meaning a result above 0.
	 */
	public void showDeleteResult(long deleteRowId)
	{
		long deletedId=adDatabase.deleteAd2(deleteRowId);
		String message="";
		if(deletedId>0)
			message="Product deleted successfully";
		else
			message="Failed to delete product!";
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Offline, it shows a message whose callback does nothing; online, it shows a blocking loading
	 * dialog, posts the delete request and handles the reply in the task's callback.
	 */
	public void deleteAd(final int positon) {
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {
				@Override
				public void onStringSelected(String selectedString) {
					// Keep the current screen open; the delete is simply not performed.
				}
			});
		} else {
			// The ad is held by reference, so the reply removes that same object even if positions
			// shifted while the request ran.
			final VendorAreaUploadAdResponse deletingAd = adList.get(positon);
			LoadingDialog.show("Deleting...",getActivity() ,false);

			MultipartUploadTask adRequestPacket = new MultipartUploadTask(new OnStringPairReadyListener() {
				@Override
				public void onStringPairReady(String firstString, String secondString) {				
					LoadingDialog.dismiss();
					String message="";
					FileUploadResponse getResp=null;
					try {
						getResp = new Gson().fromJson(firstString, FileUploadResponse.class);
						// Only a reply whose response field equals OK, ignoring case, removes the
						// item; any other reply shows the failure toast.
						if (getResp != null && getResp.getResponse().equalsIgnoreCase("OK")) {
							adList.remove(deletingAd);
							adapter.setAds(adList);
							adapter.notifyDataSetChanged();
							message="Product deleted successfully";
						}
						else
							message="Failed to delete product!";
						Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("Some error occured");
						// The activity is checked before this toast because the reply can arrive
						// after the fragment is detached.
						if (getActivity() != null)
							Toast.makeText(getActivity(), "Failed to delete product!", Toast.LENGTH_LONG).show();
					}
				}
			},"");
			adRequestPacket.execute(new String[] { processUrl, buildDeleteRequest(positon) });			
		}
	}
	@Override
	public void onDestroy() {		
		// Passes the arguments bundle to onSaveInstanceState before the fragment is destroyed.
		onSaveInstanceState(getArguments());
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Adds to the front of the list each stored upload whose unique id is not already there,
		// then registers the broadcast receiver; onPause unregisters it, so updates arrive only
		// while the screen is resumed.
		ArrayList<VendorAreaUploadAdResponse> updatedUploads = loadPendingUploads();		
		if (updatedUploads.size() > 0) {
			for (int i = 0; i < updatedUploads.size(); i++) {
				boolean isNew = true;
				for (int j = 0; j < adList.size(); j++) {
					if (adList.get(j).getUniqueId() == updatedUploads.get(i).getUniqueId()) {
						isNew = false;
						break;
					}
				}

				if (isNew) {
					adList.add(0, updatedUploads.get(i));
				}
			}

			adapter.setAds(adList);
			adapter.notifyDataSetChanged();
		}
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver, new IntentFilter("ad_upload"));
		super.onResume();
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
		super.onPause();
	}
}
