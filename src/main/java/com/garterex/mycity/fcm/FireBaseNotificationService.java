/*
 * Receives Firebase data messages, turns their key/value pairs into a NotificationsModel through
 * JSON and Gson, and stores each one with NotificationDao. onMessageReceived hands the JSON to
 * handleNotification, which branches on whether the app is in the foreground. In the foreground it
 * may play the default notification ringtone and sends a local broadcast. Otherwise it posts a
 * system notification that opens DashboardActivity. In both branches, a model whose refID is
 * non-null and empty runs calculateEarnPoints: the background branch saves the new total, while
 * the foreground branch only places it in the broadcast.
 */
package com.garterex.mycity.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.system.db.model.NotificationsModel;
import com.garterex.mycity.system.db.tables.NotificationDao;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.AppPreferences;

import java.util.Map;

import org.json.JSONObject;

public class FireBaseNotificationService extends FirebaseMessagingService {

	private NotificationManager notificationManager;

	/**
	 * Any exception anywhere in this method, including a failed parse or insert or a bad points
	 * string, is swallowed, so nothing is shown or broadcast after the failing step.
	 */
	private void handleNotification(JSONObject jobj) {

		try {

			String message = jobj.toString();
			// Gson maps the message's keys onto NotificationsModel fields, so the sender's data
			// keys must match that model's field names.
			final NotificationsModel model = new Gson().fromJson(message, NotificationsModel.class);

			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			//Saving the notification to local db
			NotificationDao dao = new NotificationDao(FireBaseNotificationService.this);
			// The model is stored before any display or broadcast, so it is kept in the local
			// database even if a later step fails.
			dao.insert(model);
			
			boolean isForeground = MyCityApplication.isAppInForeground();
			boolean enableSound = AppPreferences.isNotificationSound(FireBaseNotificationService.this);
			if (isForeground) {

				//playing sound if enabled
				if(enableSound) {
					
					try {
						
						Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
						r.play();
					} 
					catch (Exception e) {}
				}
				
				//Broadcasting the notification received for update views
				broadcastNotification(model);
			}
			else {
				
				Intent intent = new Intent(FireBaseNotificationService.this, DashboardActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.putExtra("extra_is_notification", true);
				
				// Points are applied only when refID is present and exactly empty; a null or
				// non-empty refID leaves the stored points untouched.
				if(model.getRefID() != null && model.getRefID().equals("")) {
					
					int calculatedPoints = calculateEarnPoints(model);
					AppPreferences.setEarnPoints(FireBaseNotificationService.this, calculatedPoints);
				}
				
				String title = model.getHeading();
				PendingIntent pendingIntent = PendingIntent.getActivity(FireBaseNotificationService.this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				
				// The heading is the title, the fixed text "MyCityApp" is the collapsed line, and
				// the full message appears in the expanded big-text style.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(FireBaseNotificationService.this).setSmallIcon(getNotificationIcon()).setContentTitle(model.getHeading())
						.setContentText("MyCityApp").
						setStyle(new NotificationCompat.BigTextStyle().bigText(model.getMessage()));
				
				// DEFAULT_ALL gives sound, vibration and lights, while the sound-off setting keeps
				// only the default lights.
				if(enableSound) {
					
					builder.setDefaults(Notification.DEFAULT_ALL);
				}
				else {
					
					builder.setDefaults(Notification.DEFAULT_LIGHTS);
				}
				
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

					builder.setColor(getResources().getColor(R.color.header_green));
				}
				
				builder.setContentIntent(pendingIntent);
				builder.setAutoCancel(false);

				// A constant id of 1111 makes each new notification replace the one already shown
				// instead of stacking.
				notificationManager.notify(1111, builder.build());
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Lollipop and later get the dedicated notification icon; older versions fall back to the
	 * launcher icon.
	 */
	private static int getNotificationIcon() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			
			return R.drawable.ic_notification;
		}
		else {
			
			return R.drawable.ic_launcher;
		}
	}
	
	/**
	 * Parses a signed points string and applies it to the stored total without saving it. For
	 * example, with a stored total of 10, "+5" cuts one character and parses 5, giving 15. "-3"
	 * gives 7, and an unsigned "5" gives 15. A null or non-numeric points string throws, and the
	 * caller's catch absorbs it.
	 */
	private int calculateEarnPoints(NotificationsModel model) {
		
		String value = model.getPoints();
		int cuttingPostion = 0;
		if(value.contains("+") || value.contains("-")) {
			
			cuttingPostion = 1;
		}
		
		int valueToUpdate = Integer.parseInt(model.getPoints().substring(cuttingPostion));
		int updatedPoints = 0;
		if(value.contains("-")) {
			
			updatedPoints = AppPreferences.getEarnPoints(FireBaseNotificationService.this) - Integer.valueOf(valueToUpdate);
		}
		else {
			
			updatedPoints = AppPreferences.getEarnPoints(FireBaseNotificationService.this) + Integer.valueOf(valueToUpdate);
		}
		
		return updatedPoints;
	}
	
	/**
	 * Sends the local broadcast "myCityNotification" so that open screens can refresh. The
	 * earn-point extras are added only under the same empty-refID rule used in the background
	 * branch.
	 */
	private void broadcastNotification(NotificationsModel model) {

		Intent intent = new Intent("myCityNotification");
		
		if(model.getRefID() != null && model.getRefID().equals("")) {
			
			int updatedPoints = calculateEarnPoints(model);
			
			intent.putExtra("extra_notify_update_earn_point", true);
			intent.putExtra("extra_notify_earn_point", updatedPoints);
		}
		
		LocalBroadcastManager.getInstance(FireBaseNotificationService.this).sendBroadcast(intent);
	}
	
	/**
	 * The data payload, not a notification payload, carries the fields. It is wrapped as a
	 * JSONObject so that handleNotification can serialise it for Gson.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		try {

			Log.d("MyAndroidFCMService", "From: " + remoteMessage.getFrom());
			final Map<String, String> extras = remoteMessage.getData();
			JSONObject json = new JSONObject(extras);
			Log.e("Notification", json.toString());
			handleNotification(json);
		}
		catch (Exception e) {
			
			e.printStackTrace();
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {

				}
			});
		}
	}
}
