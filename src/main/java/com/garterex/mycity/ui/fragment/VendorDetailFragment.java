package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.constants.AppConstants;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.CategoryAdapter;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.AddEditVendorRequest;
import com.garterex.mycity.webservices.model.request.SubscriptionCategory;
import com.garterex.mycity.webservices.model.response.CategoryResponse;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VendorDetailFragment extends Fragment implements View.OnClickListener {

    private EditText nameInput;
    private EditText addressInput;
    private EditText contactNameInput;
    private EditText contactNumberInput;
    private Spinner categorySpinner;
    private ArrayList<CategoryResponse> categories;
    private CategoryAdapter categoryAdapter;
    private String url;
    private TextInputLayout nameLayout;
    private TextInputLayout addressLayout;
    private TextInputLayout contactNameLayout;
    private TextInputLayout numberLayout;
    private String categoryId;
    boolean editMode = false;
    int categoryPosition;
    String vendorName;
    private String vendorId;


    private void submitVendor(String action) {
        if (!DeviceInfo.isNetworkConnected(j())) {
            AlertHelper.showMessageDialogWithCallback(j(), "Sorry", a(R.string.initial_network_message),
                    new OnStringSelectedListener() {

                        @Override
                        public void onStringSelected(String message) {
                            j().finish();
                        }
                    });
        } else {
            LoadingDialog.show("Loading...", j(), false);
            new JsonPostTask(j(), new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(String response, String t) {
                    LoadingDialog.dismiss();
                    try {
                        Response response2 = new Gson().fromJson(response, Response.class);
                        if (response2 != null && response2.getResponse().equals("OK")) {
                            Toast.makeText(j(), "Vendor Registered successfully. Our verification will activate it shortly", Toast.LENGTH_LONG).show();
                            ((DashboardActivity) j()).showHomeFragment();
                        } else
                            Toast.makeText(j(), "Something went wrong", Toast.LENGTH_LONG).show();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        Toast.makeText(j(), "Server Error Occured", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "city_deals").execute(url, buildVendorRequest(action));
        }
    }

    private String buildVendorRequest(String reqType) {
        AddEditVendorRequest request = new AddEditVendorRequest();
        request.setReqtype(reqType);
        request.setUserid(AppPreferences.getPhoneNumber(j()));
        request.setCityid(AppPreferences.getCityStateInfo(j()).split(
                "cityId=")[1]);
        request.setCatid(categories.get(categorySpinner.getSelectedItemPosition()).getCatid());
        request.setAction(editMode ? "edit" : "add");
        if (editMode)
            request.setVendorid(vendorId);
        request.setContactperson(contactNameInput.getText().toString());
        request.setAddress(addressInput.getText().toString().trim());
        request.setVendornm(nameInput.getText().toString().trim());
        request.setRegid(AppPreferences.getRegistrationId(j()));
        return new Gson().toJson(request);
    }

    private void loadCategories(final String serviceId) {
        if (!DeviceInfo.isNetworkConnected(j())) {
            AlertHelper.showMessageDialogWithCallback(j(), "Sorry", a(R.string.initial_network_message),
                    new OnStringSelectedListener() {

                        @Override
                        public void onStringSelected(String message) {
                            j().finish();
                        }
                    });
        } else {
            LoadingDialog.show("Loading Categories...", j(), false);
            new JsonPostTask(j(), new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(String response, String t) {
                    LoadingDialog.dismiss();
                    try {
                        Type type = new TypeToken<List<CategoryResponse>>() {
                        }.getType();
                        categories = new Gson().fromJson(response, type);
                        if (categories != null && categories.size() > 0) {
                            categories.remove(0);
                            categoryAdapter = new CategoryAdapter(j(),
                                    VendorDetailFragment.this);
                            categoryAdapter.setCategories(categories);

                            if (editMode) {
                                categoryAdapter.setSelectedCategory(categoryId);
                            }

                            categorySpinner.setAdapter(categoryAdapter);

                            if (editMode) {
                                for (int i = 0; i < categories.size();
                                     i++) {
                                    if (categories.get(i).getCatid().equalsIgnoreCase(categoryId)) {
                                        categoryPosition = i;
                                        categorySpinner.setSelection(categoryPosition);
                                        break;
                                    }
                                }
                            }
                        } else
                            Toast.makeText(j(), "Category list is empty", Toast
                                    .LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(j(), R.string.server_error, Toast
                                .LENGTH_SHORT).show();
                    }
                }
            }, "prod_cat_new").execute(url, buildCategoryRequest(serviceId));
        }
    }

    private String buildCategoryRequest(String serviceId) {
        SubscriptionCategory request = new SubscriptionCategory();
        request.setCityid(AppPreferences.getCityStateInfo(j()).split(
                "cityId=")[1]);
        request.setUserid(AppPreferences.getPhoneNumber(j()));
        request.setReqtype("prod_cat_new");
        request.setServiceid(serviceId);
        return new Gson().toJson(request);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vendor_detail_layout, container, false);
        nameLayout = (TextInputLayout) rootView.findViewById(R.id.tilName);
        addressLayout = (TextInputLayout) rootView.findViewById(R.id.tilAddress);
        numberLayout = (TextInputLayout) rootView.findViewById(R.id.tilNumber);
        contactNameLayout = (TextInputLayout) rootView.findViewById(R.id.tilContactName);
        nameLayout.setErrorEnabled(true);
        addressLayout.setErrorEnabled(true);
        numberLayout.setErrorEnabled(true);
        contactNameLayout.setErrorEnabled(true);
        nameInput = (EditText) rootView.findViewById(R.id.edtName);
        addressInput = (EditText) rootView.findViewById(R.id.edtVendorAddress);
        contactNameInput = (EditText) rootView.findViewById(R.id.edtContactName);
        contactNumberInput = (EditText) rootView.findViewById(R.id.edtContactNumber);
        categorySpinner = (Spinner) rootView.findViewById(R.id.spnrCategory);
        nameInput.requestFocus();
        rootView.findViewById(R.id.btnDone).setOnClickListener(this);
        if (editMode)
            nameInput.setText(this.vendorName);

        return rootView;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // per-city endpoint built from the stored city id
        url = "http://D" + AppPreferences
                .getCityStateInfo(j())
                .split("cityId=")[1] + ".vendorhub.example/android/process_new.aspx";
        try {
            this.editMode = i().getBoolean(AppConstants
                    .KEY_EDIT_MODE);
            if (editMode) {
                this.vendorName = i().getString(AppConstants.KEY_VENDOR_NAME);
                this.vendorId = i().getString("extra_vendor_id");
                this.categoryId = i().getString(AppConstants.KEY_CATEGORY_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.editMode = false;
        }
        loadCategories(i().getString("vendorType"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone:
                if (nameInput.getText().toString().trim().equals("")) {
                    nameLayout.setError("Firm Name cannot be blank");
                } else if (addressInput.getText().toString().trim().equals("")) {
                    addressLayout.setError("Firm Address cannot be blank");
                } else if (contactNameInput.getText().toString().trim().equals("")) {
                    contactNameLayout.setError("Contact Person Name cannot be blank");
                } else {
                    submitVendor("addvendor");
                }
                break;
        }
    }
}
