/*
 * Shows a vendor's contact details from the catalog passed in the arguments under
 * "extra_catalog_info", in a title-less dialog with a transparent background. onCreateView reveals
 * one row for each non-empty field. It makes the phone row start a call and turns the email and
 * website into tappable links. While doing so it gathers the same shown text into one buffer,
 * which the copy button or a long press on the root layout puts on the clipboard. The shared
 * onClick handles the close button and the phone row. formatAddress and copyToClipboard are
 * helpers used only by onCreateView and its listeners.
 */
package com.garterex.mycity.ui.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garterex.mycity.R;
import com.garterex.mycity.util.PermissionHelper;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;

/**
 * The <code>ContactVendorDialog</code> is a {@link DialogFragment}
 * implementation which is used to display Vendor Contact such as Vendor
 * address, website and email etc.
 * 
 */
@SuppressLint("ServiceCast")
public class ContactVendorDialog extends DialogFragment implements
		View.OnClickListener {

	/**
	 * Read from the arguments in onCreateView and read again later by the email, website and call
	 * handlers when they are tapped.
	 */
	private ShoppingCatalogResponseOuter catalog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_contact_vendor,
				container, false);
		// make dialog background transparent
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// get data passed in DialogFragment from user entity
		catalog = (ShoppingCatalogResponseOuter) getArguments().getParcelable("extra_catalog_info");
		// initialize all required views of the dialog
		TextView txvVendorName = (TextView) rootView
				.findViewById(R.id.txvVendorName);
		TextView txvAddress = (TextView) rootView
				.findViewById(R.id.txvAddress);
		TextView txvPerson = (TextView) rootView
				.findViewById(R.id.txvContactPerson);
		TextView txvContactNumber = (TextView) rootView
				.findViewById(R.id.txvContactNumber);
		TextView txvEmail = (TextView) rootView.findViewById(R.id.txvEmail);
		TextView txvWebsite = (TextView) rootView
				.findViewById(R.id.txvWebsite);
		// set click listener on close button to dismiss the dailog
		rootView.findViewById(R.id.txvClose).setOnClickListener(this);
		// display all vendor contact details if available
		final StringBuilder text = new StringBuilder();
		// Each field below follows one pattern: an empty string leaves its row as laid out;
		// otherwise the row is made visible and filled, and the same text plus a newline goes into
		// the copy buffer.
		if (!catalog.getVendorname().equals("")) {
			txvVendorName.setVisibility(View.VISIBLE);
			txvVendorName.setText(catalog.getVendorname());
			text.append(catalog.getVendorname() + "\n");
		}
		// formatAddress returns an empty string when every address part is empty, so this row
		// appears only if at least one part exists.
		String address = formatAddress();
		if (!address.equals("")) {
			txvAddress.setVisibility(View.VISIBLE);
			txvAddress.setText(address);
			text.append(address + "\n");
		}
		if (!catalog.getContactperson().equals("")) {
			txvPerson.setVisibility(View.VISIBLE);
			txvPerson.setText("Contact Person : "
					+ catalog.getContactperson());
			text.append("Contact Person : " + catalog.getContactperson()
					+ "\n");
		}
		if (!catalog.getContactno().equals("")) {
			txvContactNumber.setVisibility(View.VISIBLE);
			txvContactNumber.setText("Call : " + catalog.getContactno());
			text.append("Call : " + catalog.getContactno() + "\n");
			// Only a non-empty number makes the row clickable, which routes taps to onClick's
			// txvContactNumber case.
			txvContactNumber.setOnClickListener(this);
		}
		if (!catalog.getEmail().equals("")) {
			text.append("Email : " + catalog.getEmail() + "\n");
			SpannableString ema = new SpannableString("Email : "
					+ catalog.getEmail());
			ema.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					// send email to vendor
					try {
						// ACTION_SEND with EXTRA_EMAIL as a one-item array pre-fills the
						// recipient; if no app can handle it, startActivity throws and the toast
						// below is shown instead.
						Intent email = new Intent(Intent.ACTION_SEND);
						email.setType("text/plain");
						email.putExtra(Intent.EXTRA_SUBJECT,
								"TownGuide: Product Enquiry");
						email.putExtra(Intent.EXTRA_EMAIL,
								new String[] { catalog.getEmail() });
						startActivity(email);
					} catch (Exception e) {
						Toast.makeText(getActivity(),
								"Email client required to use this feature",
								Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}, 8, ema.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txvEmail.setVisibility(View.VISIBLE);
			txvEmail.setText(ema);
			// LinkMovementMethod is what passes taps on the text to the ClickableSpan; without it
			// the link does not react.
			txvEmail.setMovementMethod(LinkMovementMethod.getInstance());
		}
		if (!catalog.getWebsiteurl().equals("")) {
			// No trailing newline is added because the website is the last entry written to the
			// buffer.
			text.append("Visit us at: " + catalog.getWebsiteurl());
			SpannableString site = new SpannableString("Visit us at: "
					+ catalog.getWebsiteurl());
			// Index 13 is the length of "Visit us at: ", so the span covers only the URL.
			site.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					// show vendor website
					try {
						Intent url = new Intent(Intent.ACTION_VIEW);
						url.setData(Uri.parse(catalog
								.getWebsiteurl()));
						startActivity(url);
					} catch (Exception e) {
						Toast.makeText(getActivity(),
								"Browser required for this feature",
								Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}, 13, site.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txvWebsite.setVisibility(View.VISIBLE);
			txvWebsite.setText(site);
			txvWebsite.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// set click listener on copy button to copy all details to clip board
		rootView.findViewById(R.id.txvCopy).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The buffer is read at tap time, after onCreateView has finished filling
						// it.
						copyToClipboard(text.toString());
					}
				});
		// A long press anywhere on the root layout copies the same text as the copy button;
		// returning true marks the long press as handled.
		rootView.findViewById(R.id.lnrRootDialog)
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						copyToClipboard(text.toString());
						return true;
					}
				});
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set dialog style to remove dialog title
		setStyle(1, 0);
	}

	/*
	 * Since callback of click listener is connected to different views, hence
	 * we'll check view Id to perform task OnClick event
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txvClose:
			dismiss();
			break;
		case R.id.txvContactNumber:
			// Calling needs the CALL_PHONE permission, so the call starts only inside
			// PermissionHelper's callback, and a not-permitted result does nothing.
			PermissionHelper.getInstance(getActivity())
					.setCallback(new PermissionHelper.PermissionCallback() {
						@Override
						public void onPermissionResult(boolean permitted,
								int requestCode) {
							if (permitted) {
								try {
									// ACTION_CALL places the call directly rather than opening the
									// dialer; the tel: URI uses the number as stored.
									startActivity(new Intent(Intent.ACTION_CALL, Uri
											.parse("tel:" + catalog.getContactno())));
								} catch (Exception e) {
									Toast.makeText(getActivity(),
											"Calling facility is not available on your device",
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
							}
						}
					})
					.requestPermission(Manifest.permission.CALL_PHONE);
			break;
		default:
			break;
		}
	}

	/**
	 * helper method to combine and format address of vendor coming from
	 * response
	 */
	private String formatAddress() {
		// Builds the address from up to four parts, e.g. address "A", district "B", state "C",
		// country "D" gives "A\n Distt. B (C) \nD".
		String address = "";
		if (!catalog.getAddress().equals("")) {
			address = catalog.getAddress() + "\n";
		}
		if (!catalog.getDistrictname().equals("")) {
			address = address + " Distt. "
					+ catalog.getDistrictname();
		}
		if (!catalog.getStatename().equals("")) {
			address = address + " (" + catalog.getStatename()
					+ ") \n";
		} else if (!address.equals("")) {
			address += "\n";
		}
		if (!catalog.getCountryname().equals("")) {
			address = address + catalog.getCountryname();
		}
		return address;
	}

	/**
	 * Helper method to copy vendor details to ClipboardManager
	 * 
	 * @param address
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void copyToClipboard(String address) {
		// Before Honeycomb only the text-based android.text.ClipboardManager exists; later
		// versions use android.content.ClipboardManager with a ClipData labelled "Address ".
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager c = (ClipboardManager) getActivity()
					.getSystemService(
							Context.CLIPBOARD_SERVICE);
			c.setText(address);
		} else {
			android.content.ClipboardManager c = (android.content.ClipboardManager) getActivity()
					.getSystemService(
							Context.CLIPBOARD_SERVICE);
			c.setPrimaryClip(ClipData.newPlainText("Address ", address));
		}
		// The confirmation toast is shown on both version paths.
		Toast.makeText(getActivity(), "Address copied to clipboard",
				Toast.LENGTH_LONG).show();
	}

}
