/*
 * Asks a yes-or-no question with a caller-supplied heading and description in a title-less dialog
 * with a transparent background. The answer goes to an OnFlagChangedListener as a boolean, and the
 * dialog then closes. The caller sets the text with setContent and the listener with setListener
 * before showing it, and onCreateView copies the text into the views.
 */
package com.garterex.mycity.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnFlagChangedListener;

public class ShareLocationDialog extends DialogFragment {

	private OnFlagChangedListener changedListener;
	
	private String heading;
	private String description;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set dialog style to remove dialog title
		setStyle(1, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				R.layout.dialog_share_location, container, false);
		// make dialog background transparent
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		rootView.findViewById(R.id.txvYes)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Yes reports true before dismissing; setListener must have been called
						// before the button is tapped.
						changedListener.onFlagChanged(true);
						dismiss();
					}
				});
		rootView.findViewById(R.id.txvNo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// No reports false to the same listener before dismissing.
						changedListener.onFlagChanged(false);
						dismiss();
					}
				});
		((TextView)rootView.findViewById(R.id.txvHeading)).setText(heading);
		((TextView)rootView.findViewById(R.id.txvDescription)).setText(description);
		return rootView;
	}

	public void setListener(OnFlagChangedListener listener) {
		this.changedListener = listener;
	}

	/**
	 * Takes effect only if called before onCreateView, which is when these fields are copied into
	 * the views.
	 */
	public void setContent(String heading, String description) {
		this.heading = heading;
		this.description = description;
	}
}
