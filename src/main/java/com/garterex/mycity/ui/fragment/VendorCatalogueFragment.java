/*
 * Lists a vendor's catalogue products and keeps that list in step with catalogue requests queued
 * in a local CatalogueUploadStore. The parsed catalogue comes in through the arguments. onCreate
 * opens the store and calls deleteSentProducts, onResume merges the queued add and edit requests
 * into the list and registers a local broadcast receiver, and onPause unregisters it. Broadcasts
 * update a row's status, id and image URL while its upload runs. Adding and editing are handed to
 * VendorAddEditCatalogueFragment, and deleting either drops a queued row locally or sends a delete
 * request to the server.
 */
package com.garterex.mycity.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.system.db.tables.CatalogueUploadStore;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.VendorCatalogueAdapter;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.VendorCatalogueAddEditDeleteRequest;
import com.garterex.mycity.webservices.model.response.FileUploadResponse;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogInnerResponse;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;
import com.garterex.mycity.webservices.task.MultipartUploadTask;

import java.util.ArrayList;

public class VendorCatalogueFragment extends Fragment implements View.OnClickListener{

    private ListView productList;
    private String vendorId;

    private ShoppingCatalogResponseOuter catalogue;
    /**
     * List bound to the adapter. The receiver, onResume and the delete paths all change this same
     * list, and rows are addressed by their position in it.
     */
    private ArrayList<ShoppingCatalogInnerResponse> products;
    private VendorCatalogueAdapter adapter;
    /**
     * Local request queue, created in onCreate so it exists before onResume and the delete methods
     * use it.
     */
    private CatalogueUploadStore dbHelper;

    private String processUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vendor_area_catalog, container, false);

        productList = (ListView) view.findViewById(R.id.listProduct);
        // Built the same way as on the options screen, from the text after the first "cityId=" in
        // the stored city info.
        processUrl = "https://D" + AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1] + ".townportal.example/android/process_new.aspx";

        try {

            catalogue = getArguments().getParcelable("extra_vendor_area_catalogue_info");
            vendorId = getArguments().getString("extra_selected_vendor_id");

        }catch (Exception e){
            e.printStackTrace();

            // This fallback reads the same keys from the saved state when reading them from getArguments()
            // throws.
            catalogue = savedInstanceState.getParcelable("extra_vendor_area_catalogue_info");
            vendorId = savedInstanceState.getString("extra_selected_vendor_id");
        }

        // Without a catalogue no adapter is set and products stays null, and onResume checks for
        // that before merging.
        if(catalogue!=null){
            products = catalogue.getProductlist();
            adapter = new VendorCatalogueAdapter(getActivity(),this);
            adapter.setProducts(products);
            productList.setAdapter(adapter);
        }

        view.findViewById(R.id.fabAddMore).setOnClickListener(this);

        return view;
    }

    /**
     * Builds a delete request by copying each field of the product at position, then setting
     * action to delete and reqtype to addeditproduct. position must be a valid index into the
     * catalogue's product list.
     */
    private String buildDeleteRequest(int position){
        VendorCatalogueAddEditDeleteRequest model = new VendorCatalogueAddEditDeleteRequest();
        model.setAction("delete");
        model.setActivestatus("Y");
        model.setCategoryid(catalogue.getCategoryid());
        model.setIsfileupdate("Y");
        model.setProductid(catalogue.getProductlist().get(position).getProductid());
        model.setProductname(catalogue.getProductlist().get(position).getProdname());
        model.setProductdesc(catalogue.getProductlist().get(position).getProductdesc());
        model.setQtyperunit(catalogue.getProductlist().get(position).getQty());
        model.setUnitrate(catalogue.getProductlist().get(position).getRate());
        model.setBrandid(catalogue.getProductlist().get(position).getBrandid());
        model.setFiletype(catalogue.getProductlist().get(position).getFiletype());
        model.setReqtype("addeditproduct");
        model.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        model.setVendorid(vendorId);
        Gson gson = new Gson();
        return gson.toJson(model);
    }

    /**
     * Opens the add/edit screen with the category, vendor id and action. Position -1 means a new
     * product, so null is stored in place of a selected product.
     */
    public void openProductEditor(String action,int position){
        Bundle bundle = new Bundle();
        bundle.putString("extra_vendor_category_id",catalogue.getCategoryid());
        bundle.putString("extra_selected_vendor_id",vendorId);
        bundle.putString("extra_catalogue_upload_action",action);
        if(position!=-1)
            bundle.putParcelable("extra_catalogue_selected_product",products.get(position));
        else
            bundle.putParcelable("extra_catalogue_selected_product",null);

        ((DashboardActivity)getActivity()).showFragment(new VendorAddEditCatalogueFragment(),"tag_vendor_addit_catalogue_fragment",bundle);

    }

    /**
     * Applies upload progress sent as catalogue_upload broadcasts. An id of -1, the default when
     * the extra is missing, is ignored.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long uniqueId = intent.getLongExtra("extra_upload_item_id",-1);
            String extraAction = intent.getStringExtra("extra_catalogue_upload_action");

            if(uniqueId!=-1){
                // An added row has no server id yet, so it is matched by its local unique id and
                // then given the server-assigned product id and image URL.
                if(extraAction.equals("add")) {
                    for (int i = 0; i < products.size(); i++) {
                        if (products.get(i).getUniqueId() == uniqueId) {
                            products.get(i).setStatus(intent.getIntExtra("extra_upload_item_status",0));
                            products.get(i).setProductid(intent.getStringExtra("extra_upload_server_alloted_id"));
                            products.get(i).setImageurl(intent.getStringExtra("extra_upload_file_server_url"));
                            // The adapter is refreshed inside the loop, once for each row that
                            // matches.
                            adapter.setProducts(products);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }else{
                    // for other actions the item id is matched against the server product id
                    for(int i=0;i<products.size();i++){
                        // The long id is turned into a string for the comparison, so a product id
                        // of "57" matches an extra of 57.
                        if(products.get(i).getProductid().equals("" + uniqueId)){
                            products.get(i).setStatus(intent.getIntExtra("extra_upload_item_status",0));
                            String imgUrl = intent.getStringExtra("extra_upload_file_server_url");
                            // A missing or empty URL keeps the row's current image.
                            if(imgUrl!=null && !imgUrl.equals(""))
                                products.get(i).setImageurl(imgUrl);
                            adapter.setProducts(products);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    /**
     * Removes the queued request with this unique id from the store, and reports success only when
     * the store returns a value above zero.
     */
    public void deleteProduct(long uniqueId){
        int id = dbHelper.deleteCatalogueProduct2(uniqueId);
        String msg;
        if(id>0){
            msg = "Product deleted successfully";
        }else{
            msg = "Failed to delete product!";
        }
        Toast.makeText(getActivity(),msg,Toast.LENGTH_LONG).show();
    }

    /**
     * Deletes the product at position, either from the local queue alone or, for a row whose
     * unique id is -1, through the server, which needs a connection.
     */
    public void deleteProductAt(final int position){

        if(catalogue.getProductlist().get(position).getUniqueId()!=-1) {
            // item is still queued locally, remove it from the local store only
            dbHelper.deleteCatalogueProduct2(catalogue.getProductlist().get(position).getUniqueId());
            products.remove(position);
            adapter.setProducts(products);
            adapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), "Product deleted successfully", Toast.LENGTH_LONG).show();
        } else if (!DeviceInfo.isNetworkConnected(getActivity())){
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message),
                    new OnStringSelectedListener() {
                        @Override
                        public void onStringSelected(String option) {
                            getActivity().finish();
                        }
                    });
        }else {
            LoadingDialog.show("Deleting product...", getActivity(), false);

            // The delete goes through the multipart task with an empty file path and the JSON body
            // built below.
            MultipartUploadTask task = new MultipartUploadTask(new OnStringPairReadyListener() {
                @Override
                public void onStringPairReady(String one, String two) {
                    LoadingDialog.dismiss();
                    String msg;
                    try {

                        FileUploadResponse response = new Gson().fromJson(one, FileUploadResponse.class);
                        if (response != null && response.getResponse().equalsIgnoreCase("OK")) {
                            // The row at the position captured when the delete began is removed
                            // only after the server answers OK.
                            products.remove(position);
                            adapter.setProducts(products);
                            adapter.notifyDataSetChanged();
                            msg = "Product deleted successfully";
                        } else {
                            msg = "Failed to delete product!";
                        }

                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("Some error occured");
                        Toast.makeText(getActivity(), "Failed to delete product!", Toast.LENGTH_LONG).show();
                    }
                }
            }, "");
            String deleteRequest = buildDeleteRequest(position);
            task.execute(new String[]{processUrl, deleteRequest});
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbHelper = new CatalogueUploadStore(getActivity());
        // deleteSentProducts runs on every creation, before onResume reads the remaining queue.
        dbHelper.deleteSentProducts();

    }


    @Override
    public void onDestroy() {
        onSaveInstanceState(getArguments());
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The header case opens the host's contact dialog for this catalogue.
            case R.id.lnrHeader:
                ((DashboardActivity)getActivity()).showContactVendorDialog(catalogue);
                break;
            case R.id.fabAddMore:
                openProductEditor("add",-1);
                break;
        }
    }

    /**
     * Turns each queued request into a list row, with the stored file path placed in the image URL
     * field. Each row is inserted at index 0, so the result is in the reverse of the store's
     * order.
     */
    private ArrayList<ShoppingCatalogInnerResponse> loadPendingProducts(){
         ArrayList<ShoppingCatalogInnerResponse> pendingProducts = new ArrayList<>();

        ArrayList<VendorCatalogueAddEditDeleteRequest> requests = dbHelper.getAllCatalogueRequests();
        if(requests!=null && requests.size()>0){
            for(VendorCatalogueAddEditDeleteRequest request:requests){
                ShoppingCatalogInnerResponse inner = new ShoppingCatalogInnerResponse();
                inner.setBrandid(request.getBrandid());
                inner.setFiletype(request.getFiletype());
                inner.setImageurl(request.getFilePath());
                inner.setProdname(request.getProductname());
                inner.setProductdesc(request.getProductdesc());
                inner.setProductid(request.getProductid());
                inner.setQty(request.getQtyperunit());
                inner.setRate(request.getUnitrate());
                inner.setStatus(request.getStatus());
                inner.setUniqueId(request.getUniqueId());
                inner.setAction(request.getAction());
                pendingProducts.add(0,inner);
            }
        }
        return pendingProducts;
    }

    @Override
    public void onResume() {

        // merge locally queued uploads into the list shown
        ArrayList<ShoppingCatalogInnerResponse> pendings = loadPendingProducts();
        // An edit replaces the row with the same server product id. Any other action is added at
        // the top unless a row with the same unique id already exists, so repeated resumes add
        // nothing twice: a pending add with unique id 7 is inserted once, and on the next resume
        // the match on 7 sets isInserted and it is skipped.
        if(pendings.size() > 0 && products != null){
            boolean isInserted;
            for(int i=0;i<pendings.size();i++){
                isInserted = false;
                if(pendings.get(i).getAction().equals("edit")){
                    for(int j=0;j<products.size();j++){
                        if(products.get(j).getProductid().equals(pendings.get(i).getProductid())) {
                            products.set(j,pendings.get(i));
                            isInserted = true;
                            break;
                        }
                    }
                }else{
                    for(int j=0;j<products.size();j++){
                        if(products.get(j).getUniqueId()==pendings.get(i).getUniqueId()){
                            isInserted = true;
                            break;
                        }
                    }
                }
                // An edit whose product id is not found in the list is also added at the top.
                if(!isInserted)
                    products.add(0,pendings.get(i));
            }
            adapter.setProducts(products);
            adapter.notifyDataSetChanged();
        }

        // Broadcasts are applied only between this registration and the unregistration in onPause,
        // that is, while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver,new IntentFilter("catalogue_upload"));
        super.onResume();
    }

    @Override
    public void onPause() {
        // Undoes the registration made in onResume() so the receiver is not left registered.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
        super.onPause();
    }
}
