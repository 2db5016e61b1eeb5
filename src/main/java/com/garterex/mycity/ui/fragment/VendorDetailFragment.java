/*
 * Lets the user register a vendor or edit an existing one. onCreate builds the per-city endpoint,
 * reads the edit-mode arguments and starts loadCategories, whose reply fills categorySpinner
 * through a CategoryAdapter. onCreateView binds the form fields. The Done button in onClick
 * validates them before submitVendor turns the form into JSON with buildVendorRequest and posts
 * it. Both network calls post to the same url field through JsonPostTask and report back on a
 * listener, with a LoadingDialog shown meanwhile. The categories list is shared state: spinner
 * positions index into it when the request is built, so it must stay the same list the adapter
 * holds.
 */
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
    /**
     * Category list from the server minus its first entry. It is null until loadCategories parses
     * a reply, and onClick checks that before submitting.
     */
    private ArrayList<CategoryResponse> categories;
    private CategoryAdapter categoryAdapter;
    /**
     * Endpoint for every request from this fragment. onCreate sets it before calling
     * loadCategories, whose task posts to it.
     */
    private String url;
    private TextInputLayout nameLayout;
    private TextInputLayout addressLayout;
    private TextInputLayout contactNameLayout;
    private TextInputLayout numberLayout;
    /**
     * Category id of the vendor being edited, used to preselect the spinner entry. It is only set
     * in edit mode.
     */
    private String categoryId;
    /**
     * True only when the arguments carry KEY_EDIT_MODE as true, as the vendor list's Edit option
     * sends. It decides the add or edit action and whether vendorid is sent.
     */
    boolean editMode = false;
    /**
     * Index of the edited vendor's category in categories. It keeps its default 0 when no id
     * matches.
     */
    int categoryPosition;
    String vendorName;
    private String vendorId;


    /**
     * Posts the form for the given request type. Offline, a dialog is shown, and confirming it
     * finishes the whole hosting activity. Online, the reply is parsed as a Response. Only a
     * response field equal to OK counts as success and returns the dashboard to its home fragment;
     * a null or other value shows a generic error toast.
     */
    private void submitVendor(String action) {
        if (!DeviceInfo.isNetworkConnected(getActivity())) {
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message),
                    new OnStringSelectedListener() {

                        @Override
                        public void onStringSelected(String message) {
                            getActivity().finish();
                        }
                    });
        } else {
            // The dialog is shown before the task starts and dismissed first thing in the
            // callback, so every reply path closes it.
            LoadingDialog.show("Loading...", getActivity(), false);
            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(String response, String t) {
                    LoadingDialog.dismiss();
                    try {
                        Response response2 = new Gson().fromJson(response, Response.class);
                        if (response2 != null && response2.getResponse().equals("OK")) {
                            Toast.makeText(getActivity(), "Vendor Registered successfully. Our verification will activate it shortly", Toast.LENGTH_LONG).show();
                            ((DashboardActivity) getActivity()).showHomeFragment();
                        } else
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
                    }
                }
            }, "city_deals").execute(url, buildVendorRequest(action));
        }
    }

    /**
     * Turns the form into an AddEditVendorRequest JSON string. The city id is whatever follows the
     * cityId= marker in the stored city/state string, so a stored value ending in cityId=12 yields
     * 12; without the marker the [1] access throws. The category id is looked up by the spinner's
     * selected position in categories, which lines up because the adapter was given that same
     * list.
     */
    private String buildVendorRequest(String reqType) {
        AddEditVendorRequest request = new AddEditVendorRequest();
        request.setReqtype(reqType);
        request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        request.setCityid(AppPreferences.getCityStateInfo(getActivity()).split(
                "cityId=")[1]);
        request.setCatid(categories.get(categorySpinner.getSelectedItemPosition()).getCatid());
        // editMode alone picks the action, whatever reqType was passed, and vendorid is only added
        // when editing.
        request.setAction(editMode ? "edit" : "add");
        if (editMode)
            request.setVendorid(vendorId);
        // The contact person is sent as typed, while the number, address and name are trimmed
        // first.
        request.setContactperson(contactNameInput.getText().toString());
        request.setContactNumber(contactNumberInput.getText().toString().trim());
        request.setAddress(addressInput.getText().toString().trim());
        request.setVendornm(nameInput.getText().toString().trim());
        request.setRegid(AppPreferences.getRegistrationId(getActivity()));
        return new Gson().toJson(request);
    }

    /**
     * Fetches the categories for one service id (the vendorType argument) and installs them in the
     * spinner. The reply is parsed as a list; Gson builds an ArrayList for a List type, which fits
     * the field. A null or empty result only shows a toast, and any failure while parsing or
     * building the adapter shows the server error string. The callback uses categorySpinner, which
     * onCreateView sets, so it relies on the view existing when the reply arrives.
     */
    private void loadCategories(final String serviceId) {
        if (!DeviceInfo.isNetworkConnected(getActivity())) {
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message),
                    new OnStringSelectedListener() {

                        @Override
                        public void onStringSelected(String message) {
                            getActivity().finish();
                        }
                    });
        } else {
            LoadingDialog.show("Loading Categories...", getActivity(), false);
            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(String response, String t) {
                    LoadingDialog.dismiss();
                    try {
                        Type type = new TypeToken<List<CategoryResponse>>() {
                        }.getType();
                        categories = new Gson().fromJson(response, type);
                        if (categories != null && categories.size() > 0) {
                            // The first server entry is dropped before display. For a reply of
                            // three categories A, B, C, the spinner shows B and C at positions 0
                            // and 1, and categories holds the same two.
                            categories.remove(0);
                            categoryAdapter = new CategoryAdapter(getActivity(),
                                    VendorDetailFragment.this);
                            categoryAdapter.setCategories(categories);

                            // In edit mode the adapter also receives the vendor's category id
                            // before it is attached to the spinner.
                            if (editMode) {
                                categoryAdapter.setSelectedCategory(categoryId);
                            }

                            categorySpinner.setAdapter(categoryAdapter);

                            if (editMode) {
                                // Finds the edited category by a case-insensitive id match and
                                // selects its position. The search runs after the first entry was
                                // removed, so a vendor whose category was that entry gets no
                                // selection change.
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
                            Toast.makeText(getActivity(), "Category list is empty", Toast
                                    .LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.server_error, Toast
                                .LENGTH_SHORT).show();
                    }
                }
            }, "prod_cat_new").execute(url, buildCategoryRequest(serviceId));
        }
    }

    /**
     * Builds the category request JSON from four values. The city id comes from the stored string
     * as in buildVendorRequest, then the user's phone number, the fixed request type prod_cat_new
     * and the given service id. The service id is null when no vendorType argument was passed.
     */
    private String buildCategoryRequest(String serviceId) {
        SubscriptionCategory request = new SubscriptionCategory();
        request.setCityid(AppPreferences.getCityStateInfo(getActivity()).split(
                "cityId=")[1]);
        request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        request.setReqtype("prod_cat_new");
        request.setServiceid(serviceId);
        return new Gson().toJson(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Error display is enabled on all four layouts up front so setError can show messages
        // later. In edit mode only the vendor name is prefilled; address, contact name and number
        // start empty and must be typed again to pass validation.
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

    /**
     * Order matters here: url must be set before loadCategories, whose task posts to it. Edit-mode
     * values are read only when the flag is true, and if reading the arguments throws, editMode is
     * forced back to false. The split lookup for the url sits outside the try, so a stored city
     * string without the marker throws here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // per-city endpoint built from the stored city id
        url = "http://D" + AppPreferences
                .getCityStateInfo(getActivity())
                .split("cityId=")[1] + ".vendorhub.example/android/process_new.aspx";
        try {
            this.editMode = getArguments().getBoolean(AppConstants
                    .KEY_EDIT_MODE);
            if (editMode) {
                this.vendorName = getArguments().getString(AppConstants.KEY_VENDOR_NAME);
                this.vendorId = getArguments().getString("extra_vendor_id");
                this.categoryId = getArguments().getString(AppConstants.KEY_CATEGORY_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.editMode = false;
        }
        loadCategories(getArguments().getString("vendorType"));
    }

    /**
     * Validates on Done and submits only when every check passes. Old errors are cleared first so
     * a corrected field loses its message. Checks then run in the order name, address, contact
     * name, category, and only the first failure is reported. The category check rejects a null
     * list (no parsed reply yet) and a negative selected position, which a spinner with no items
     * reports.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone:
                nameLayout.setError(null);
                addressLayout.setError(null);
                contactNameLayout.setError(null);
                if (nameInput.getText().toString().trim().equals("")) {
                    nameLayout.setError("Firm Name cannot be blank");
                } else if (addressInput.getText().toString().trim().equals("")) {
                    addressLayout.setError("Firm Address cannot be blank");
                } else if (contactNameInput.getText().toString().trim().equals("")) {
                    contactNameLayout.setError("Contact Person Name cannot be blank");
                } else if (categories == null || categorySpinner.getSelectedItemPosition() < 0) {
                    Toast.makeText(getActivity(), "Category list is empty", Toast.LENGTH_SHORT).show();
                } else {
                    // The request type is addvendor in both modes; add versus edit travels in the
                    // action field set by buildVendorRequest.
                    submitVendor("addvendor");
                }
                break;
        }
    }
}
