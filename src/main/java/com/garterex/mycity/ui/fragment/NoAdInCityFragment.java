/*
 * Collects a contact request (name, mobile number, subject, comment) and hands it to an email app
 * rather than sending it itself. onCreate derives a per-city server URL from stored city info, and
 * onCreateView binds the form and routes the submit button to onClick. On submit the fields are
 * checked in a fixed order, then a mailto intent is built and launched through a chooser, with a
 * plain send intent and finally a toast as fallbacks.
 */
package com.garterex.mycity.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.garterex.mycity.R;
import com.garterex.mycity.util.AppPreferences;

public class NoAdInCityFragment extends Fragment implements OnClickListener {

	private EditText etName, etMobile, etEmail, etSubject, etComment;
	private TextInputLayout tilName, tilMobile, tilEmail, tilSubject,
			tilComment;
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String cityInfo = AppPreferences.getCityStateInfo(getActivity());
		// split returns the text around each "cityId=" marker, so index 1 is whatever follows the
		// first marker; a stored value ending in "cityId=12" gives the host prefix D12. The stored
		// string must contain the marker, or reading index 1 throws.
		String cityInfoSplit[] = cityInfo.split("cityId=");
		url = "http://D" + cityInfoSplit[1]
				+ ".portal.example/android/process_new.aspx";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contactView = inflater.inflate(R.layout.fragment_no_ad_in_city,
				container, false);
		tilName = (TextInputLayout) contactView.findViewById(R.id.tilName);
		tilMobile = (TextInputLayout) contactView.findViewById(R.id.tilMobNo);
		tilEmail = (TextInputLayout) contactView.findViewById(R.id.tilemail);
		tilSubject = (TextInputLayout) contactView.findViewById(R.id.tilSub);
		tilComment = (TextInputLayout) contactView.findViewById(R.id.tilComment);
		etName = (EditText) contactView.findViewById(R.id.edtName);
		etMobile = (EditText) contactView.findViewById(R.id.edtMobNo);
		etEmail = (EditText) contactView.findViewById(R.id.edtEmail);
		etSubject = (EditText) contactView.findViewById(R.id.edtSub);
		etComment = (EditText) contactView.findViewById(R.id.edtComment);
		// The comment layout is left out here because the comment field is never validated.
		tilName.setErrorEnabled(true);
		tilMobile.setErrorEnabled(true);
		tilEmail.setErrorEnabled(true);
		tilSubject.setErrorEnabled(true);
		etName.requestFocus();
		contactView.findViewById(R.id.btnSubmit).setOnClickListener(this);
		return contactView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSubmit:
			// Old errors are cleared first so that, with the else-if chain below, only the first
			// failing field shows a message after each tap.
			tilName.setError(null);
			tilMobile.setError(null);
			tilSubject.setError(null);
			if (etName.getText().toString().trim().equals("")) {
				tilName.setError(" Name cannot be blank");
			} else if (etMobile.getText().toString().trim().equals("")) {
				tilMobile.setError(" Mobile No. cannot be blank");
			} else if (etMobile.getText().toString().trim().length() != 10) {
				tilMobile.setError("Enter valid Mobile No.");
			} else if (etSubject.getText().toString().trim().equals("")) {
				tilSubject.setError("Subject cannot be blank");
			} else {
				// The body uses the untrimmed field text, while the subject below uses the trimmed
				// subject.
				String body = "Name: " + etName.getText().toString() + "\n"
						+ "Mobile No.: " + etMobile.getText().toString() + "\n"
						+ "Comment: " + etComment.getText().toString();
				String regInfo = AppPreferences.getRegisteredUserInfo(getActivity());
				// Strips the key labels and separators from the stored registration string, so
				// prefix=Mr&firstName=A&lastName=B becomes MrAB, which goes into the subject line
				// followed by a colon and the stored phone number.
				String info = regInfo.replace("firstName=", "")
						.replace("lastName=", "").replace("prefix=", "")
						.replace("&", "");
				String mobileNumber = AppPreferences.getPhoneNumber(getActivity());
				String subject = etSubject.getText().toString().trim() + "\n"
						+ info + ":" + mobileNumber;
				try {
					// must for only email apps will appear
					Intent i = new Intent(Intent.ACTION_SENDTO);
					// Each part is URI-encoded so newlines, ampersands or question marks in the
					// subject or body do not break the mailto query.
					i.setData(Uri.parse("mailto:" + Uri.encode("info@portal.example")
							+ "?subject=" + Uri.encode(subject) + "&body="
							+ Uri.encode(body)));

					 startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (Exception e) {
					try {
						// Reached only if starting the chooser threw; this route passes the same
						// subject and body as extras to any app that handles message/rfc822.
						Intent i = new Intent();
						i.setAction(Intent.ACTION_SEND);
						i.setType("message/rfc822");
						i.putExtra(Intent.EXTRA_EMAIL,
								new String[] { "info@portal.example" });
						i.putExtra(Intent.EXTRA_SUBJECT, subject);
						i.putExtra(Intent.EXTRA_TEXT, body);
						getActivity().startActivity(i);
					} catch (Exception ex) {
						Toast.makeText(getActivity().getApplicationContext(),
								"No app Installed to share",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
			break;
		}
	}
}
