/*
 * Firebase instance-ID service that reads the current registration token. onTokenRefresh logs the
 * token and stores it through AppPreferences, while onCreate only logs it.
 */
package com.garterex.mycity.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.garterex.mycity.util.AppPreferences;

public class FireBaseGetRegNoService extends FirebaseInstanceIdService {
	
	@Override
	public void onTokenRefresh() {

		// Any exception from fetching or storing the token is printed and otherwise ignored.
		try {
			
			String refreshedToken = FirebaseInstanceId.getInstance().getToken();
			Log.e("MyAndroidFCMIIDService", "Refreshed token: " + refreshedToken);
			
			// registering the new id
			AppPreferences.setRegistrationId(FireBaseGetRegNoService.this, refreshedToken);
		}
		catch(Exception e) {
			
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {

		try {
			
			super.onCreate();
			
			String refreshedToken = FirebaseInstanceId.getInstance().getToken();
			Log.e("MyAndroidFCMIIDService", "Reg token: " + refreshedToken);
		}
		catch(Exception e) {
			
			e.printStackTrace();
		}
	}
}
