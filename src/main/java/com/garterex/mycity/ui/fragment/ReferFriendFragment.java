/*
 * Lets the user share a referral message through WhatsApp, Facebook, Twitter, email or SMS, with
 * the stored phone number as the referral code. Each button tap builds a plain-text share intent
 * aimed at one app and shows a toast when launching it throws. onActivityResult separately reads a
 * phone number from a picked contact URI returned for request code 4001.
 */
package com.garterex.mycity.ui.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garterex.mycity.R;
import com.garterex.mycity.util.AppPreferences;

import java.util.List;

public class ReferFriendFragment extends Fragment implements OnClickListener {

	/**
	 * All five share buttons are routed to onClick, which tells them apart by view id.
	 */
	ImageView whatsappButton;

	ImageView facebookButton;

	ImageView twitterButton;

	ImageView gmailButton;

	ImageView smsButton;

	private EditText phoneField;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_refer_friend, container, false);

		whatsappButton = (ImageView) rootView.findViewById(R.id.whatsapp_refer);

		facebookButton = (ImageView) rootView.findViewById(R.id.fb_refer);

		twitterButton = (ImageView) rootView.findViewById(R.id.twitter_refer);

		gmailButton = (ImageView) rootView.findViewById(R.id.gmail_refer);

		smsButton = (ImageView) rootView.findViewById(R.id.msj_refer);

		whatsappButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		gmailButton.setOnClickListener(this);
		smsButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4001 && resultCode == Activity.RESULT_OK) {
			try {
				Uri result = data.getData();
				String[] projection = { Phone.NUMBER };
				Cursor cursor = getActivity().getContentResolver().query(result, projection, null, null, null);
				String number = "";
				try {
					if (cursor != null && cursor.moveToFirst()) {
						int column = cursor.getColumnIndex(Phone.NUMBER);
						number = cursor.getString(column);
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				phoneField.setText(number);
			} catch (Exception e) {
				Toast.makeText(getActivity(), "Some error occured, please try again later!", Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void onDestroy() {
		onSaveInstanceState(getArguments());
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The text is rebuilt on every tap, so the referral code reflects the phone number stored
		// at that moment.
		String referlyShareText = "Get Unlimited recharges, city deals, news, latest city updates.. all free by simply downloading MyCityApp. \n http://www.portal.example/ \n\n Referral Code: "
				+ AppPreferences.getPhoneNumber(getActivity());
		PackageManager pm = getActivity().getApplicationContext().getPackageManager();

		switch (v.getId()) {
		case R.id.whatsapp_refer:
			
			try {
				Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
				whatsAppIntent.setType("text/plain");
				// Set the package to whatsapp so that the user doesnt get a list of all the various options to share
				whatsAppIntent.setPackage("com.whatsapp");
				whatsAppIntent.putExtra(Intent.EXTRA_TEXT, referlyShareText);
				getActivity().startActivity(Intent.createChooser(whatsAppIntent, "Share with"));
			} catch (Exception ex) {
				Toast.makeText(getActivity().getApplicationContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.fb_refer:
			try {
				Intent fbIntent = new Intent(Intent.ACTION_SEND);
				fbIntent.setType("text/plain");
				// Lists every activity that accepts a plain-text send and launches the first whose
				// class name contains "facebook", aiming the intent at that component explicitly.
				List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(fbIntent, 0);
				for (ResolveInfo app : pkgAppsList) {

					if (app.activityInfo.name.contains("facebook")) {
						ActivityInfo activityInfo = app.activityInfo;
						ComponentName comp = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
						fbIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						fbIntent.putExtra(Intent.EXTRA_TEXT, referlyShareText);
						// The activity is launched as a new task, resetting that task if needed.
						fbIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						fbIntent.setComponent(comp);
						getActivity().startActivity(fbIntent);
						// Stops after the first match. When no activity matches, nothing is
						// launched and no toast is shown.
						break;
					}

				}
			} catch (Exception ex) {
				Toast.makeText(getActivity().getApplicationContext(), "Facebook not Installed", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.twitter_refer:
			try {
				Intent twitterIntent = new Intent(Intent.ACTION_SEND);
				twitterIntent.setType("text/plain");
				twitterIntent.putExtra(Intent.EXTRA_TEXT, referlyShareText);
				// Pinned to the Twitter package with no chooser. If no activity in that package
				// accepts the intent, startActivity throws and the toast appears.
				twitterIntent.setPackage("com.twitter.android");
				getActivity().startActivity(twitterIntent);
			} catch (Exception ex) {
				Toast.makeText(getActivity().getApplicationContext(), "Twitter not Installed", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.gmail_refer:
			try {
				Intent emailIntent = new Intent();
				emailIntent.setAction(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				// First tries the platform email app by its package.
				emailIntent.setPackage("com.android.email");

				emailIntent.putExtra(Intent.EXTRA_TEXT, referlyShareText);
				getActivity().startActivity(emailIntent);
			} catch (Exception ex) {
				// If that fails, the message is sent again as message/rfc822 with no package, so
				// any email-capable app can take it. Only a second failure shows a toast.
				try {
					Intent emailIntent = new Intent();
					emailIntent.setAction(Intent.ACTION_SEND);

					emailIntent.setType("message/rfc822");

					emailIntent.putExtra(Intent.EXTRA_TEXT, referlyShareText);
					getActivity().startActivity(emailIntent);
				} catch (Exception e) {
					Toast.makeText(getActivity().getApplicationContext(), "No app Installed to share", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.msj_refer:
			try {
				// A view intent of the SMS/MMS directory type, with the text in the "sms_body"
				// extra, opens a messaging app with the body prefilled.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setType("vnd.android-dir/mms-sms");
				intent.putExtra("sms_body", referlyShareText);
				getActivity().startActivity(intent);
			} catch (Exception ex) {
				Toast.makeText(getActivity().getApplicationContext(), "Please Install suitable app.", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

}
