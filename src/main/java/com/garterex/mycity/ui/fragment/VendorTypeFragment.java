/*
 * Lets the user pick one of four vendor kinds. Each tap opens VendorDetailFragment with a
 * vendorType code, which the detail screen sends as the service id when loading categories. No
 * edit-mode flag goes into the bundle, so the detail screen opens for adding a vendor.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.ui.activity.DashboardActivity;

public class VendorTypeFragment extends Fragment implements View.OnClickListener {
	private TextView retailerView;
	private TextView serviceProviderView;
	private TextView institutionView;
	private TextView professionalView;

	/**
	 * Codes sent as vendorType, by index: retailer uses 0, institution 1, service provider 2 and
	 * professional 3.
	 */
	private String[] vendorTypeCodes = {"101","102","103","104"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.vendor_layout, container, false);
		retailerView = (TextView) rootView.findViewById(R.id.txvRetailer);
		professionalView = (TextView) rootView.findViewById(R.id.txvProfessional);
		serviceProviderView = (TextView) rootView.findViewById(R.id.txvServiceProvider);
		institutionView = (TextView) rootView.findViewById(R.id.txvInstitution);
		retailerView.setOnClickListener(this);
		professionalView.setOnClickListener(this);
		serviceProviderView.setOnClickListener(this);
		institutionView.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Each tap builds a fresh bundle that carries only the chosen code.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.txvRetailer:
			bundle.putString("vendorType", vendorTypeCodes[0]);
			((DashboardActivity) getActivity()).showFragment(new VendorDetailFragment(), "VendorDetailFragment", bundle);
			break;
		case R.id.txvProfessional:
			bundle.putString("vendorType", vendorTypeCodes[3]);
			((DashboardActivity) getActivity()).showFragment(new VendorDetailFragment(), "VendorDetailFragment", bundle);
			break;
		case R.id.txvServiceProvider:
			bundle.putString("vendorType", vendorTypeCodes[2]);
			((DashboardActivity) getActivity()).showFragment(new VendorDetailFragment(), "VendorDetailFragment", bundle);
			break;
		case R.id.txvInstitution:
			bundle.putString("vendorType", vendorTypeCodes[1]);
			((DashboardActivity) getActivity()).showFragment(new VendorDetailFragment(), "VendorDetailFragment", bundle);
			break;

		}
	}
}
