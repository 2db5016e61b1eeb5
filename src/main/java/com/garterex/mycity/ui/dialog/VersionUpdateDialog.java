/*
 * Prompts the user to update the app and, on request, opens its store listing, in a title-less
 * dialog with a transparent background. A forced update, flagged by
 * AppConstants.EXTRA_IS_FORCE_UPDATE in the arguments, hides the No button so only the update
 * choice remains. Missing arguments count as not forced.
 */
package com.garterex.mycity.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garterex.mycity.R;
import com.garterex.mycity.constants.AppConstants;

/**
 * The <code>VersionUpdateDialog</code> is a {@link DialogFragment} implementation
 * which is used to prompt user to update application with a newer version.
 * 
 */
public class VersionUpdateDialog extends DialogFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_version_update,
				container, false);
		if(getArguments() != null && getArguments().getBoolean(AppConstants.EXTRA_IS_FORCE_UPDATE)){
			rootView.findViewById(R.id.txvNo).setVisibility(View.GONE);
		}
		// make dialog background transparent
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// handle OnClick for update button and redirect to play store
		rootView.findViewById(R.id.txvYes).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String packageName = getActivity().getPackageName();
						try {
							// The market: URI opens the store app for this package; if no app
							// handles it, the ActivityNotFoundException branch opens the same
							// listing on the Play Store website.
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id="
											+ packageName)));
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id="
											+ packageName)));
						}
						// Runs after either path, so the dialog closes once a listing has been
						// opened.
						dismiss();
					}
				});
		
		// The listener is set even when the button was hidden above; in that case it simply cannot
		// be tapped.
		rootView.findViewById(R.id.txvNo).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				dismiss();
			}}
		);
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// remove dialog title
		setStyle(1, 0);
	}

}
