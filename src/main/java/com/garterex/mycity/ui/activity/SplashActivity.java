/*
 * Shows the splash screen. For a registered user whose FCM id is not yet marked updated, it first
 * fetches the Firebase token and posts it in an updateregno request. Every reply to that request,
 * good or bad, continues into startSplashFlow. That flow needs write access to external storage;
 * if access is missing, it requests it with code 1002, and onRequestPermissionsResult resumes the
 * same steps. Those steps draw an optional stored splash image and, after three seconds, route to
 * the dashboard, registration or home screen from preference flags.
 */
package com.garterex.mycity.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.BitmapLoader;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.util.StringUtils;
import com.garterex.mycity.webservices.task.JsonPostTask;
import com.garterex.mycity.webservices.model.request.UpdateFCMIdRequest;
import com.garterex.mycity.webservices.model.response.Response;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends Activity {

	ImageView splashImage;
	Context appContext;
	String[] storagePermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	String[] readPermissions = { Manifest.permission.READ_EXTERNAL_STORAGE };

	/**
	 * Routes by saved progress: registered goes to the dashboard, otherwise verified goes to
	 * registration, otherwise home. The splash is finished so it is not left under the next
	 * screen.
	 */
	private void goToNextScreen() {
		Intent nextScreen;
		this.finish();
		if (AppPreferences.isRegistered(this)) {
			nextScreen = new Intent(SplashActivity.this, DashboardActivity.class);
		} else if (AppPreferences.isVerified(SplashActivity.this)) {

			nextScreen = new Intent(SplashActivity.this, RegistrationActivity.class);
		} else {
			nextScreen = new Intent(SplashActivity.this, HomeActivity.class);
		}
		startActivity(nextScreen);
	}


	/**
	 * Builds the updateregno body from the stored phone number and the Firebase token that
	 * onCreate has just saved as the registration id.
	 */
	private String buildUpdateRegnoJson() {
		UpdateFCMIdRequest request = new UpdateFCMIdRequest();
		request.setReqtype("updateregno");
		request.setUserid(AppPreferences.getPhoneNumber(this));
		request.setRegid(AppPreferences.getRegistrationId(this));
		return new Gson().toJson(request);
	}

	/**
	 * Without the write permission it only asks for it, and the rest runs in
	 * onRequestPermissionsResult. With the permission, the custom image is drawn only when the
	 * splash preference is non-empty and the file exists, scaled to the target width. The delayed
	 * navigation is scheduled in either case.
	 */
	void startSplashFlow() {
		try {

			if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, storagePermissions, 1002);
				}
			} else {


				if (
								!StringUtils.isEmpty(
												AppPreferences.getSplashPrefs(
																this))) {
					String root = Environment.getExternalStorageDirectory().toString();
					Bitmap bitmap;
					File file = new File(
									root + "/MyCityMedia/splash/splash");
					if (file.exists()) {

						bitmap = BitmapLoader.decodeFile(file, BitmapLoader.getImageTargetWidth(this));
						if (bitmap != null)
							splashImage.setImageBitmap(bitmap);
					}
				}
				// Waits 3000 ms before leaving the splash.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						goToNextScreen();
					}
				}, 3000);


			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Posts the updateregno request to the same country-specific endpoint that registration uses.
	 * Only an OK reply marks the FCM id updated, so any other reply leaves the update to run again
	 * on the next launch, and every reply still continues the splash flow. Without a network, only
	 * a snackbar appears and the flow does not start.
	 */
	protected void sendOtp() {
		if (!DeviceInfo.isNetworkConnected(this)) {
			Snackbar.make(findViewById(R.id.toolbar),
					getString(R.string.network_error),
					Snackbar.LENGTH_LONG).show();
		} else {
			LoadingDialog.show("Loading...", this, false);
			new JsonPostTask(SplashActivity.this,
					new OnStringPairReadyListener() {

						@Override
						public void onStringPairReady(String result,
								String resId) {

							LoadingDialog.dismiss();

							try {

								Response objResponse = new Gson().fromJson(
										result, Response.class);

								if (objResponse.getResponse().equals("OK")) {

									AppPreferences.setFcmIdUpdated(appContext,true);
									startSplashFlow();

								} else {
									String message = objResponse.getResponse();

									Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
									startSplashFlow();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(appContext,
										"Server Error Occured", Toast.LENGTH_LONG)
										.show();
								startSplashFlow();
							}

						}

					}, "sendotp").execute(
					"https://C"
							+ AppPreferences.getCountryData(this)
									.split("&CountryCode=")[1]
							+ ".portal.example/android/process_new.aspx",
					buildUpdateRegnoJson());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		splashImage = (ImageView) findViewById(R.id.imgSPlash);
		appContext = this;


		try {

			// Only registered users whose token has not been marked updated send the update;
			// everyone else goes straight to the splash flow.
			if (!AppPreferences.isFcmIdUpdated(appContext) && AppPreferences.isRegistered(appContext)) {

				Log.e("Firebase", "token received");

				AppPreferences
						.setRegistrationId(appContext, FirebaseInstanceId
								.getInstance().getToken());
				sendOtp();

			}else {
				startSplashFlow();

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}


		// Logs the Base64 SHA-1 digest of each signing certificate of this package. Failures are
		// only logged and do not affect navigation.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.garterex.mycity", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("MY KEY HASH:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("nope", "nope");
		} catch (NoSuchAlgorithmException e) {
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyCityApplication.activityPaused();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {

			case 1002: {

				// Counts as granted only when a result exists and its first entry is granted; an
				// empty array counts as denied.
				boolean storagePermissionAllowed = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

				if (storagePermissionAllowed) {

					if (
									!StringUtils.isEmpty(
													AppPreferences.getSplashPrefs(
																	this))) {
						String root = Environment.getExternalStorageDirectory().toString();
						Bitmap bitmap;
						File file = new File(
										root + "/MyCityMedia/splash/splash");
						if (file.exists()) {

							bitmap = BitmapLoader.decodeFile(file, BitmapLoader.getImageTargetWidth(this));
							if (bitmap != null)
								splashImage.setImageBitmap(bitmap);
						}
					}

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							goToNextScreen();
						}
					}, 3000);


				} else {
					// On denial, navigation happens at once, without the image or the delay.
					Toast.makeText(this, "Cannot use this feature without requested permission", Toast.LENGTH_SHORT).show();
					goToNextScreen();
				}
				return;
			}

		}


	}

	@Override
	protected void onResume() {
		super.onResume();
		MyCityApplication.activityResumed();
		// Logs an App Open event on every resume, not only on the first start.
		FlurryAgent.logEvent("App Open");
	}



	@Override
	public void onStart()
	{
		super.onStart();
		// Each session opened here is closed in onStop, and verbose Flurry logging is switched on
		// after the session starts.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);

	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}


}
