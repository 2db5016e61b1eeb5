/*
 * Shows a vendor's action menu and sends each choice on to the right screen or request. Catalogue
 * and ad lists are fetched as JSON from the city's process endpoint, parsed with Gson and handed
 * to a new fragment through the hosting DashboardActivity, while the point screens open directly.
 * The logo option gets an image from the camera or a file browser, and onActivityResult passes its
 * path to uploadLogo, which posts it with the body from buildLogoUpdateJson. The vendor and
 * processUrl are both set in onCreateView, so every later request depends on that having run
 * first.
 */
package com.garterex.mycity.ui.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.enums.FILE_FLOW_FROM;
import com.garterex.mycity.filemanager.FileExplorerActivity;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.BitmapLoader;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.util.MediaFileUtils;
import com.garterex.mycity.util.PermissionHelper;
import com.garterex.mycity.webservices.model.request.VendorAreaCatalogueRequest;
import com.garterex.mycity.webservices.model.response.MessageComposeVendorListResponse;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;
import com.garterex.mycity.webservices.model.response.VendorAreaUploadAdResponse;
import com.garterex.mycity.webservices.task.JsonPostTask;
import com.garterex.mycity.webservices.task.MultipartUploadTask;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorAreaOptionsFragment extends Fragment implements View.OnClickListener{

    /**
     * Vendor picked on the previous screen; its id goes into every request body and its name into
     * the buy-points arguments.
     */
    private MessageComposeVendorListResponse vendor;
    /**
     * Endpoint for every request sent from this screen, rebuilt on each onCreateView from the
     * stored city info.
     */
    private String processUrl;

    private FILE_FLOW_FROM fileFlow;
    /**
     * Kept as a field so the click listener created inside showChooserDialog can dismiss the
     * dialog it belongs to.
     */
    private Dialog chooserDialog;
    /**
     * File the camera app is told to write to; onActivityResult reads the capture back from it, so
     * it must still be set when the camera result arrives.
     */
    private File cameraFile;
    /**
     * selectedFilePath holds the path returned by the file browser, imagePath the saved copy of a
     * rotated camera image.
     */
    private String selectedFilePath,imagePath;
    private String logoChanged= "N";
    private int uploadMode = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vendor_area_options, container, false);

        // Takes the text after the first "cityId=" in the stored city info and places it after "D"
        // in the host name, so a stored value ending in cityId=12 gives a host starting with D12.
        // If the marker is absent, split returns one element and index 1 throws.
        processUrl = "https://D" + AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1] + ".townportal.example/android/process_new.aspx";

        // The vendor is read from the arguments first, and the saved state is read only if that
        // throws.
        try {
            vendor = getArguments().getParcelable("extra_selected_vendor");
        }catch (Exception e){
            e.printStackTrace();
            vendor = savedInstanceState.getParcelable("extra_selected_vendor");
        }

        // Each menu entry is handled by the onClick switch at the end of the class.
        view.findViewById(R.id.txvCatalogueLogo).setOnClickListener(this);
        view.findViewById(R.id.txvCatalogue).setOnClickListener(this);
        view.findViewById(R.id.txvAdvertisement).setOnClickListener(this);
        view.findViewById(R.id.txvArticle).setOnClickListener(this);
        view.findViewById(R.id.txvPointTransfer).setOnClickListener(this);
        view.findViewById(R.id.txvBuyPoint).setOnClickListener(this);

        return view;
    }

    /**
     * Requests the vendor's product catalogue with a prod_list body and, on an OK response, opens
     * VendorCatalogueFragment with the parsed catalogue and the vendor id.
     */
    private void loadCatalogue(){
        // Without a connection the user is told, and answering the dialog closes the hosting
        // activity.
        if (!DeviceInfo.isNetworkConnected(getActivity())){
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message),
                    new OnStringSelectedListener() {
                        @Override
                        public void onStringSelected(String option) {
                            getActivity().finish();
                        }
                    });
        }
        else {
            LoadingDialog.show("Loading catalogue...", getActivity(), false);
            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
                @Override
                public void onStringPairReady(String onSuccessJson, String failureMessage) {
                    // The loading dialog is dismissed at the start of the callback, whatever the
                    // result turns out to be.
                    LoadingDialog.dismiss();
                    try {
                        Gson gson = new Gson();
                        ShoppingCatalogResponseOuter model = gson.fromJson(onSuccessJson,
                                ShoppingCatalogResponseOuter.class);

                        // Gson returns null for an empty body, and any response value other than
                        // OK (case ignored) also ends in the error toast.
                        if (model != null && model.getResponse().equalsIgnoreCase("OK")) {

                            Bundle arg = new Bundle();
                            arg.putParcelable("extra_vendor_area_catalogue_info", model);
                            arg.putString("extra_selected_vendor_id", vendor.getVendorid());
                            ((DashboardActivity)getActivity()).showFragment(new VendorCatalogueFragment(), "tag_vendor_area_catalogue_fragment", arg);
                        } else {
                            Toast.makeText(getActivity(), "Some error occured , please try again later", Toast.LENGTH_LONG).show();
                        }
                    } catch (JsonSyntaxException e) {
                        Toast.makeText(getActivity(), "Server error occurred !", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }, "prod_list").execute(new String[]{processUrl, buildRequestJson("prod_list")});
        }
    }

    /**
     * Loads the vendor's posted items for the given action and opens VendorAreaCatalogFragment.
     * flag tells that screen which list it shows: 1 comes with postadlist and 2 with
     * postprofadlist, as set in onClick.
     */
    private void loadAdList(String action,final int flag){

        if (!DeviceInfo.isNetworkConnected(getActivity())){
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message),
                    new OnStringSelectedListener() {
                        @Override
                        public void onStringSelected(String option) {
                            getActivity().finish();
                        }
                    });
        }
        else {
            LoadingDialog.show("Loading...", getActivity(), false);
            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
                @Override
                public void onStringPairReady(String onSuccessJson, String failureMessage) {
                    LoadingDialog.dismiss();
                    try {
                        // The response is a bare JSON array, so a TypeToken supplies the generic
                        // list type Gson needs to build the elements.
                        Type type = new TypeToken<List<VendorAreaUploadAdResponse>>() { }.getType();
                        Gson gson = new Gson();
                        ArrayList<VendorAreaUploadAdResponse> model = gson.fromJson(onSuccessJson, type);

                        // No OK field is checked here: any list that parses, even an empty one,
                        // opens the next screen.
                        if (model != null) {

                            Bundle arg = new Bundle();
                            arg.putParcelableArrayList("extra_vendor_area_ads_info", model);
                            arg.putString("extra_selected_vendor_id", vendor.getVendorid());
                            arg.putInt("extra_vendor_area_flow_from", flag);
                            ((DashboardActivity)getActivity()).showFragment(new VendorAreaCatalogFragment(), "tag_vendor_area_ads_fragment", arg);
                        } else {
                            Toast.makeText(getActivity(), "Some error occured , please try again later", Toast.LENGTH_LONG).show();
                        }
                    } catch (JsonSyntaxException e) {
                        Toast.makeText(getActivity(), "Server error occurred !", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }, action).execute(new String[]{processUrl, buildRequestJson(action)});
        }
    }

    /**
     * Serialises a request holding the given reqtype and the vendor id. Only prod_list also
     * carries the user's phone number as userid; for the ad list actions it is left unset.
     */
    private String buildRequestJson(String action){
        VendorAreaCatalogueRequest model = new VendorAreaCatalogueRequest();
        model.setReqtype(action);
        if(action.equals("prod_list"))
            model.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        model.setVendorid(vendor.getVendorid());
        Gson gson = new Gson();
        return gson.toJson(model);
    }

    /**
     * Offers the file browser or the camera as the logo source. Each choice first asks for its
     * permission and starts the picker only when it is granted.
     */
    private void showChooserDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_chooser_options,null);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.rdBtnFileManager:

                        PermissionHelper.getInstance(getActivity()).setCallback(new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onPermissionResult(boolean permissionGranted, int requestCode) {

                                if(permissionGranted){
                                    Intent intent = new Intent(getActivity(), FileExplorerActivity.class);
                                    intent.putExtra("extra_file_type", 0);
                                    // Started from the fragment with code 3001, so the result
                                    // comes back to this fragment's onActivityResult and goes to
                                    // its non-camera branch.
                                    startActivityForResult(intent, 3001);
                                }
                            }
                        }).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);


                        break;

                    case R.id.rdBtnCamera:

                        PermissionHelper.getInstance(getActivity()).setCallback(new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onPermissionResult(boolean permissionGranted, int requestCode) {

                                if(permissionGranted){
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera writes to a fixed name in external storage, so
                                    // each capture replaces the previous one.
                                    cameraFile = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                                    // 3003 is the request code that onActivityResult checks to
                                    // choose its camera branch.
                                    getActivity().startActivityForResult(cameraIntent, 3003);
                                }
                            }
                        }).requestPermission(Manifest.permission.CAMERA);


                        break;
                }
                // The dialog closes on either choice, whether or not the permission is granted
                // afterwards.
                chooserDialog.dismiss();
            }
        };

        layout.findViewById(R.id.rdBtnFileManager).setOnClickListener(clickListener);
        layout.findViewById(R.id.rdBtnCamera).setOnClickListener(clickListener);

        builder.setView(layout);
        chooserDialog = builder.create();
        chooserDialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick is only logged, and nothing is uploaded.
        if (resultCode != getActivity().RESULT_OK) {
            Log.e("VendorAddEditCatalogueFragment", "Result_ok is not equal to resultcode");
        } else {
            if (requestCode == 3003) {
                try {
                    fileFlow = FILE_FLOW_FROM.CAMERA_CAPTURE;
                    logoChanged = "Y";
                    uploadMode = 0;
                    // The capture is decoded with the target width from BitmapLoader before any
                    // rotation is applied.
                    int width = BitmapLoader.getImageTargetWidth(getActivity());
                    Bitmap bm = BitmapLoader.decodeFile(cameraFile, width);
                    ExifInterface ei = new ExifInterface(cameraFile.getPath());
                    // The EXIF tag records how the image must be turned to display upright. A
                    // missing tag defaults to NORMAL, which leaves the matrix as the identity.
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    Log.e("Capture image", "oreination" + orientation);
                    Matrix matrix = new Matrix();
                    // For example ORIENTATION_ROTATE_90 adds a 90 degree turn, so a 4000x3000
                    // bitmap comes out of createBitmap as 3000x4000. Flipped or transposed values
                    // match no case and keep the identity matrix.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            matrix.postRotate(90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            matrix.postRotate(180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            matrix.postRotate(270);
                            break;
                    }
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                    // The rotated copy is saved under a name taken from the current time in
                    // milliseconds, and that saved path, not cameraFile, is what gets uploaded.
                    imagePath = MediaFileUtils.saveCapturedImage(getActivity(), rotatedBitmap, "" + System.currentTimeMillis());
                    uploadLogo(imagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Some error occurred", Toast.LENGTH_LONG).show();
                }

            } else {
                // Any other request code with an OK result is treated as a file pick. The path of
                // the returned URI is uploaded as it is, so the picker must return a URI whose
                // path is a real file path.
                Uri fileUri = data.getData();
                uploadMode = 0;

                selectedFilePath = fileUri.getPath();
                System.out.println(selectedFilePath);

                uploadLogo(selectedFilePath);

            }
        }
    }

    /**
     * Shows a loading dialog, then builds and starts a multipart upload of filePath with the
     * updatelogo JSON inside a Runnable posted to the main looper.
     */
    private void uploadLogo(final String filePath){
        LoadingDialog.show("Uploading, Please Wait...", getActivity(), false);
        Handler uiScopedHandler = new Handler(getActivity().getMainLooper());
        uiScopedHandler.post(new Runnable() {
            @Override
            public void run() {
                MultipartUploadTask task = new MultipartUploadTask(new OnStringPairReadyListener() {
                    @Override
                    public void onStringPairReady(String onSuccess, String onFailure) {
                        LoadingDialog.dismiss();
                        try{
                            Gson gson = new Gson();
                            Response response = gson.fromJson(onSuccess,Response.class);
                            // Only an OK response shows a message. Any other response that parses
                            // just closes the loading dialog.
                            if(response!=null && response.getResponse().equalsIgnoreCase("OK")){
                                Toast.makeText(getActivity(),"Logo uploaded Successfully",Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getActivity(),"Some error occurred, please try again later !",Toast.LENGTH_LONG).show();
                        }
                    }
                }, filePath);

                String json = buildLogoUpdateJson();
                task.execute(new String[]{processUrl, json});
            }
        });
    }

    /**
     * Builds the updatelogo body by hand with JSONObject. If put throws, the error is logged and
     * the fields added up to that point are still returned.
     */
    private String buildLogoUpdateJson(){
        JSONObject object = new JSONObject();
        try {
            object.put("reqtype","updatelogo");
            object.put("userid", AppPreferences.getPhoneNumber(getActivity()));
            object.put("regid", AppPreferences.getRegistrationId(getActivity()));
            object.put("vendorid",vendor.getVendorid());
            object.put("action","update");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public void onDestroy() {
        onSaveInstanceState(getArguments());
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.txvCatalogueLogo:
                // On a device with a camera the user picks a source. Without one, the file browser
                // opens as soon as storage permission is granted.
                if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    showChooserDialog();
                }else{
                    PermissionHelper.getInstance(getActivity()).setCallback(new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onPermissionResult(boolean permissionGranted, int requestCode) {
                            if(permissionGranted){
                                Intent intent = new Intent(getActivity(), FileExplorerActivity.class);
                                intent.putExtra("extra_file_type", 0);
                                startActivityForResult(intent, 3001);
                            }
                        }
                    }).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                break;
            case R.id.txvCatalogue:
                loadCatalogue();
                break;
            case R.id.txvAdvertisement:
                loadAdList("postadlist",1);
                break;
            case R.id.txvArticle:
                loadAdList("postprofadlist",2);
                break;
            case R.id.txvPointTransfer:
                ((DashboardActivity)getActivity()).showFragment(new PointTransferFragment(),"tag_point_transfer_fragment",null);
                break;
            case R.id.txvBuyPoint:
                Bundle args = new Bundle();
                // The buy-points screen receives only the vendor's name.
                args.putString("extra_vendor_name",vendor.getVendorname());
                ((DashboardActivity)getActivity()).showFragment(new BuyPointsFragment(),"tag_buy_point_fragment",args);
                break;
        }

    }
}
