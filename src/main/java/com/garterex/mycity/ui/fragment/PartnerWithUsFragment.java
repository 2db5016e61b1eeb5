/*
 * Shows a partner invitation whose trailing mail text is a tappable link. Tapping it calls
 * sendMail, which opens a mail composer addressed to two fixed recipients, with the subject built
 * from the stored registration info and phone number. If that fails it falls back to a generic
 * send intent, and then to a toast.
 */
package com.garterex.mycity.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garterex.mycity.R;
import com.garterex.mycity.util.AppPreferences;

public class PartnerWithUsFragment extends Fragment {
	private String processUrl;

	private void sendMail(){
			String userData = "";
			
			String userInfo = AppPreferences.getRegisteredUserInfo(getActivity());
			// Strips the key names and joins the values with no separator, so
			// "firstName=Ann&lastName=Lee" becomes "AnnLee". The phone number is then appended
			// after a colon.
			userData += userInfo.replace("firstName=", "")
					.replace("lastName=", "")
					.replace("prefix=", "")
					.replace("&", "");
			userData += ":" + AppPreferences.getPhoneNumber(getActivity());
			
			String to = "partners@mail.example,contact@mail.example";
			try { 
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);				
				emailIntent.setData(Uri.parse("mailto:" + Uri.encode(to)+
						"?subject=" + Uri.encode(userData) ));
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			} catch (Exception e) {
				// Runs only if launching the mailto chooser throws. This intent carries the
				// recipients as an array split on the comma, and the subject as an extra.
				try{
					Intent sending = new Intent();
		            sending.setAction(Intent.ACTION_SEND);
		            sending.setType("message/rfc822");
		            sending.putExtra(Intent.EXTRA_SUBJECT, userData);
		            sending.putExtra(Intent.EXTRA_EMAIL, to.split(","));
		            getActivity().startActivity(sending);
			      }catch(Exception e1){
			    	  Toast.makeText(getActivity().getApplicationContext(), "No suitable app found", Toast.LENGTH_SHORT).show(); 
			      }
		    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_partner_with_us,
				container, false);
		
		TextView partnerTextVw = (TextView) rootView.findViewById(R.id.txtpartnerwithus);
		
		CharSequence partnerText = getResources().getText(R.string.partner_with_us);
		CharSequence mail = getResources().getText(R.string.partner_with_us_mailId);
		
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		
		ClickableSpan myClickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View p) {
				sendMail();
			}
		};
		ssb.append(partnerText);
		ssb.append(mail);
		// The span covers only the mail text. With a 40-character lead text and a 20-character
		// mail text it runs from 40 to 60. The exclusive flags keep text inserted at either edge
		// out of the link.
		ssb.setSpan(myClickableSpan, partnerText.length(), partnerText.length()+mail.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
		partnerTextVw.setLinksClickable(true);
		partnerTextVw.setClickable(true);
		// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so
		// sendMail would never run.
		partnerTextVw.setMovementMethod(LinkMovementMethod.getInstance());

		partnerTextVw.setText(ssb);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the text after the first "cityId=", so "stateId=3&cityId=12" gives "12". Stored
		// info without that key has no index 1 and throws.
		processUrl = "http://D"
				+ AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]
				+ ".portal.example/android/process_new.aspx";  
	}
	
}
