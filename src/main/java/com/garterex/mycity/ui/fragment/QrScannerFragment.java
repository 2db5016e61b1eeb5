/*
 * Scans QR codes with the camera and routes each decoded text to one of three outcomes: a link
 * opened in another app, a point-earning request, or a decode request whose server answer drives a
 * vendor, catalog, order, enquiry, URL or media action. The view setup builds the server URL from
 * the stored city id, and the scan callback loads the user's phone number, registration id and
 * device id before either request is built. Both requests are posted to that one URL by a
 * JsonPostTask with their own response listener, each under a blocking "Validating..." dialog.
 * Decoding runs only while the fragment is resumed.
 */
package com.garterex.mycity.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.ui.activity.AdVideoActivity;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.util.ToastUtils;
import com.garterex.mycity.util.VendorActions;
import com.garterex.mycity.webservices.model.request.EarnPointQRCodeRequest;
import com.garterex.mycity.webservices.model.response.EarnPointQrCodeResponse;
import com.garterex.mycity.webservices.model.response.QrCodeResponse;
import com.garterex.mycity.webservices.model.response.RechargeProviderHomeListResponse;
import com.garterex.mycity.webservices.model.response.RechargeProviderHomeResponse;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.util.ArrayList;

import org.json.JSONObject;

public class QrScannerFragment extends Fragment implements QRCodeReaderView.OnQRCodeReadListener,  OnStringPairReadyListener{
PackageManager packageManager;
private QRCodeReaderView qrReaderView;
private CheckBox flashCheckBox;
/**
 * Empty until loadDeviceInfo runs at the start of each non-empty scan, so the request builders
 * read whatever the latest scan loaded.
 */
private String userId = "";
private String regId =  "";
private String imei =  "";
/**
 * Holds the last non-empty decoded text; it is only written here.
 */
private String scannedText;
private String apiUrl;
/**
 * Static, so it outlives this instance; onDetach clears it only when it still points at this
 * fragment's own activity, leaving one set by a newer instance intact.
 */
public static Activity currentActivity;

@SuppressWarnings("deprecation")
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) 
{
	View rootView = inflater.inflate(R.layout.activity_sample_qr, null);
	currentActivity = getActivity();
	String cityStateInfoStr = AppPreferences.getCityStateInfo(getActivity());
	// Expects the stored city/state string to contain "cityId="; element 1 is the text after the
	// first occurrence (up to any second one), and it becomes part of the host name.
	String cityIde[] = cityStateInfoStr.split("cityId=");
	apiUrl  =  "http://D"+cityIde[1]+".regionhub.example/android/process_new.aspx";
	packageManager = getActivity().getPackageManager();
	qrReaderView =  (QRCodeReaderView) rootView.findViewById(R.id.qrdecoderview);
	flashCheckBox = (CheckBox) rootView.findViewById(R.id.flash_light);
	// Use this function to enable/disable decoding
	qrReaderView.setOnQRCodeReadListener(this);
	qrReaderView.setQRDecodingEnabled(true);
	
	if(packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)){
		// The refocus interval is 2000 ms, set only when the device reports autofocus.
		qrReaderView.setAutofocusInterval(2000L);
	}
	
	// Some Devices do not support torch
	if(packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
		flashCheckBox.setVisibility(View.VISIBLE);
		// The flash box only exists for the user when the device reports a flash.
		flashCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				qrReaderView.setTorchEnabled(isChecked);

			}
		});
	}else{
		flashCheckBox.setVisibility(View.GONE);
	}
	
	// The torch and back camera are set before startCamera, so scanning begins with the light on
	// whatever the box shows.
	qrReaderView.setTorchEnabled(true);
	qrReaderView.setBackCamera();
	qrReaderView.startCamera();
	return rootView;
	
	
}

private void loadDeviceInfo() {
	// Read on every scan rather than once, so later changes to the stored values reach the next
	// request.
	userId = AppPreferences.getPhoneNumber(getActivity());
	regId = AppPreferences.getRegistrationId(getActivity());
	imei = DeviceInfo.getDeviceId(getActivity());
}

/**
 * Builds the point-earning body with reqtype "qrcode"; the JSON holds the same five fields as
 * buildDecodeRequestJson and differs only in reqtype.
 */
private String buildQrRequestJson(String inputText,String result) 
{
	Log.i("qrcode ",inputText);
	EarnPointQRCodeRequest request = new EarnPointQRCodeRequest();
	request.setRegid(regId);
	request.setReqtype("qrcode");
	request.setImei(imei);
	request.setQrcode(inputText);
	request.setUserid(userId);
	JSONObject obj = new JSONObject();
	try {
		obj.put("imei", imei);
		obj.put("qrcode", inputText);
		obj.put("regid",regId);
		obj.put("userid", userId);
		obj.put("reqtype", "qrcode");
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	System.out.println("print request: " + obj.toString());
	
	// JSONObject writes "/" as "\/", so a code "a/b" would go out as "a\/b"; the replace restores
	// "a/b" in the posted body.
	return obj.toString().replace("\\/", "/");
	}

/**
 * Same body as the earn request but with reqtype "decrqr", which is what sendDecodeRequest posts.
 */
private String buildDecodeRequestJson(String inputText,String result) 
{
	JSONObject obj = new JSONObject();
	try 
	{
		obj.put("imei", imei);
		obj.put("qrcode", inputText);
		obj.put("regid",regId);
		obj.put("userid", userId);
		obj.put("reqtype", "decrqr");
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	System.out.println("print request: " + obj.toString());
	
	return obj.toString().replace("\\/", "/");
	}

@Override
public void onStringPairReady(String in, String purpose) {
	LoadingDialog.dismiss();
	try 
	{
		// Only the "rclistdetail" purpose is handled; any other purpose just dismisses the loading
		// dialog.
		if (purpose.equals("rclistdetail")) 
		{
			RechargeProviderHomeResponse rechargeProviderResponse=new Gson().fromJson(in, RechargeProviderHomeResponse.class);
			// On "OK" the four provider lists travel in a Bundle to the recharge screen; any other
			// response, or a parse failure, shows a toast instead.
			if (rechargeProviderResponse.getResponse().equals("OK")) {
				
				ArrayList<RechargeProviderHomeListResponse> rechargePrepadList = rechargeProviderResponse.getPrepaid();
				ArrayList<RechargeProviderHomeListResponse> rechargePostpadList = rechargeProviderResponse.getPostpaid();
				ArrayList<RechargeProviderHomeListResponse> rechargeDTHList = rechargeProviderResponse.getDTH();
				ArrayList<RechargeProviderHomeListResponse> rechargeBillpayList = rechargeProviderResponse.getBillPayment();
				Bundle dataBundle = new Bundle();
				dataBundle.putParcelableArrayList("extra_prepad_providers_list", rechargePrepadList);
				dataBundle.putParcelableArrayList("extra_postpad_providers_list", rechargePostpadList);
				dataBundle.putParcelableArrayList("extra_dth_providers_list", rechargeDTHList);
				dataBundle.putParcelableArrayList("extra_bill_providers_list", rechargeBillpayList);
				((DashboardActivity) getActivity()).showFragment(new RechargeBillFragment2(),"tag_recharge_zone_fragment", dataBundle);
				
			}  else {
				Toast.makeText(getActivity(), "unable to fetch provider list, please try again later!", Toast.LENGTH_SHORT).show();
			}
		}
	} catch (JsonSyntaxException e) {
		e.printStackTrace();
		Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
	} catch (Exception e) {
		e.printStackTrace();
		Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
	}
		
}

// Called when a QR is decoded
// "text" : the text encoded in QR
// "points" : points where QR control points are placed
@Override
public synchronized void onQRCodeRead(String text, PointF[] points) 
{
	// Empty or null text is ignored, so a frame with no readable code triggers nothing.
	if(!TextUtils.isEmpty(text))
	{
		scannedText = text;
		loadDeviceInfo();
		// A leading "**" marks a code for the server to decode: "**abc" sends "abc". This test
		// comes before the "http" test, so "**http..." is decoded too.
		if(text.startsWith("**"))
		{
			sendDecodeRequest(text.substring(2,text.length()));
		}
		else if (text.contains("http")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(text));
			// If no app can handle the URI, the text is sent as a point-earning code instead.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app opens it, so it is no link: plain text, as below.
				sendEarnPointQr(text);
			}
		} 
		else 
		{
			sendEarnPointQr(text);
		}
	
	}

}


/**
 * Posts the code for points; offline, a dialog is shown whose confirmation finishes the
 * DashboardActivity.
 */
public void sendEarnPointQr(String result) 
{
	if (!DeviceInfo.isNetworkConnected(getActivity())) {
		AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry",
				getActivity().getString(R.string.initial_network_message),
				new OnStringSelectedListener() {
					@Override
					public void onStringSelected(String in) {
						((DashboardActivity) getActivity()).finish();
					}
				});
	} else {
		LoadingDialog.show("Validating...", getActivity(), false);
		new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
			@Override
			public void onStringPairReady(String in, String purpose) {
				LoadingDialog.dismiss();
				// The message starts as the error text, so an exception while parsing leaves it in
				// place and the user sees it.
				String msg = "Server error occurred. Please try again later.";
				try {
					EarnPointQrCodeResponse resp = new Gson().fromJson(
							in, EarnPointQrCodeResponse.class);
					System.out.println("Print ther server response: " + resp.toString());
					if (resp.getResponse().equals("OK")) 
					{
						String points = resp.getEpoints();
						if (points != null
								&& !points
										.equalsIgnoreCase(""))
						{
							((DashboardActivity) getActivity()).updatePointsDisplay(AppPreferences.getEarnPoints(getActivity()) + Integer.valueOf(points));
							msg = "Points added to your profile successfully";
						}
						else 
						{
							// An "OK" reply with no points clears the message, so no toast
							// appears.
							msg = "";
						}
					} else 
					{
						// Any non-"OK" response string is shown to the user as-is.
						msg = "" + resp.getResponse();
					}
					
				} catch (Exception e) {

				}

				// An empty message suppresses the toast.
				if (msg.length() > 0 && !msg.equalsIgnoreCase("")) {
					ToastUtils.showToast(getActivity(), msg);
				}
			}
		}, "qrcode").execute(new String[] { apiUrl, buildQrRequestJson(result, "qrcode") });
	}
}


public void openMedia(String filePath,String mediaType)
{
	System.out.println(" filePath  "+ filePath);
	// "I" opens a one-image viewer with index -1; "V" plays the video; any other type does
	// nothing.
	if(mediaType.equals("I"))
	{
		ArrayList<String> tempImageList = new ArrayList<String>();
		tempImageList.add(filePath);
		((DashboardActivity) getActivity()).openImageViewer(tempImageList, -1);
		
	}
	else if(mediaType.equals("V"))
	{
		Intent intent = new Intent(getActivity(),AdVideoActivity.class);
		intent.putExtra("extra_video_file_path", filePath);
		// Started through the activity, so request code 1 comes back to the activity's result
		// handler, not this fragment's.
		getActivity().startActivityForResult(intent, 1);
		
	}
	
}

/**
 * Posts the text after "**" for decoding; the offline handling matches sendEarnPointQr.
 */
public void sendDecodeRequest(String result) 
{
	System.out.println("print the qr code " + result);
	if (!DeviceInfo.isNetworkConnected(getActivity())) {
		AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry",
				getActivity().getString(R.string.initial_network_message),
				new OnStringSelectedListener() {
					@Override
					public void onStringSelected(String in) {
						((DashboardActivity) getActivity()).finish();
					}
				});
	} else {
		LoadingDialog.show("Validating...", getActivity(), false);
		new JsonPostTask(getActivity(), new OnStringPairReadyListener() 
		{
			@Override
			public void onStringPairReady(String in, String purpose) {
				LoadingDialog.dismiss();
				String msg = "Server error occurred. Please try again later.";
				try {
					
					System.out.println("Print ther server response: " + in.toString());
					QrCodeResponse resp = new Gson().fromJson(in,QrCodeResponse.class);
					System.out.println("Print ther server response: " + resp.toString());
					if (resp.getResponse().equals("OK")) 
					{
						String[] data = resp.getString().split(":", 3);
						// data[0] is the action; every branch except "url" with a scheme reads
						// only data[1], while "ad" reads data[2].
						if(data.length>0 && data[0] !=null)
						{
							if(data[0].equalsIgnoreCase("flw"))
							{
								VendorActions.followVendor(data[1], getActivity());
							}
							else if (data[0].equalsIgnoreCase("cat"))
							{
								VendorActions.openCatalog(userId,data[1],getActivity());
								
							}
							else if (data[0].equalsIgnoreCase("ord"))
							{
								// For "ord", data[1] holds two values separated by ";", which are
								// passed in order to openOrder.
								String[] orderdArr = data[1].split(";");
								if(orderdArr.length>0)
								{
									System.out.println("orderdArr[0], orderdArr[1] " + orderdArr[0] + "\\" + orderdArr[1]);
									((DashboardActivity) getActivity()).openOrder(orderdArr[0], orderdArr[1]);
								}
							}
							else if (data[0].equalsIgnoreCase("enq"))
							{
								((DashboardActivity) getActivity()).showCatalogEnquiryDialog(false, data[1]);
							}
							else if (data[0].equalsIgnoreCase("url"))
							{
								System.out.println("Print the data "+ data[0] + "///" + data[1]);
								Intent intent = new Intent(Intent.ACTION_VIEW);
								if(data[1].equalsIgnoreCase("http"))
								{
									System.out.println("print usrl"+ data[2]);
									intent.setData(Uri.parse("http:"+data[2]));
								}
								else if(data[1].equalsIgnoreCase("https"))
								{
									System.out.println("print usrl"+ data[2]);
									intent.setData(Uri.parse("https:"+data[2]));
								}
								else 
								{
									System.out.println("print with http "+ data[1]);
									intent.setData(Uri.parse(data[1]));
								}
								getActivity().startActivity(intent);
								
							}
							else if(data[0].equalsIgnoreCase("ad"))
							{
								// An "ad" payload in data[2] holds at least seven ";"-separated
								// fields; field 0 gets an "http:" prefix to become the media
								// location and field 3 is the type passed to openMedia.
								String[] categoryDetails = data[2].split(";");
								String fname =  "http:"+categoryDetails[0];
								String str1 =  categoryDetails[1];
								String str2 =  categoryDetails[2];
								String dtype =  categoryDetails[3];
								String str3 =  categoryDetails[4];
								String str4 =  categoryDetails[5];
								String str5 = categoryDetails[6];
								openMedia(fname, dtype);
								
								
							}
						}
						
						// A handled "OK" reply shows no toast, whatever action it triggered.
						msg ="";
						
					} else 
					{
						// Any non-"OK" response string is shown to the user as-is.
						msg = "" + resp.getResponse();
					}
					
				} catch (Exception e) {

				}

				if (msg.length() > 0 && !msg.equalsIgnoreCase("")) {
					ToastUtils.showToast(getActivity(), msg);
				}
			}
		}, "decrqr").execute(new String[] { apiUrl, buildDecodeRequestJson(result, "decrqr") });
	}
}


@Override
public void onResume() {
	super.onResume();
	// Decoding resumes with the fragment, so scans are processed only while it is in the
	// foreground.
	qrReaderView.setQRDecodingEnabled(true);
}

@Override
public void onPause() {
	super.onPause();
	// Decoding stops on pause, so no scan callbacks start requests while the fragment is hidden.
	qrReaderView.setQRDecodingEnabled(false);
}

@Override
public void onDetach() {
	if (currentActivity == getActivity()) {
		currentActivity = null;
	}
	super.onDetach();
}


}
