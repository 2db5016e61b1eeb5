/*
 * Lets the user put one product into a per-vendor cart kept in ProductCartStore, review or delete
 * cart items, and check out. onCreate builds the service URL, then onCreateView reads the
 * arguments, prefills the address and quantity, shows the cart count and wires the listeners.
 * onClick routes each button: addToCart stores the item, showCheckOut swaps to the cart view
 * through refreshCart and renderCartItems, and checkOut totals the cart and sends it. Products
 * marked online go through submitOnlinePayment, with optional points redemption, and open a
 * payment web view; other products go through submitPurchase as an enquiry. The label of
 * addToCartButton doubles as a flag: once it reads "Continue shop.", an item has been added in
 * this dialog.
 */
package com.garterex.mycity.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.system.db.model.CartProductModel;
import com.garterex.mycity.system.db.tables.ProductCartStore;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.fragment.PaymentWebViewFragment;
import com.garterex.mycity.webservices.model.request.ShoppingEnquiryResquest;
import com.garterex.mycity.webservices.model.response.OnlineRechargeMobileResponse;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Dialog to add a product to the cart and check out.
 */
public class BuyNowDialog extends DialogFragment implements View.OnClickListener {

    // ===========================================================
    // Constants
    private static final String REQUEST_TYPE = "buy_now";
    // ===========================================================
    // Fields
    // ===========================================================
    private String serviceUrl;
    /**
     * Product shown by this dialog; it is the key for the cart lookup in addToCart and is stored
     * as the cart row's product id.
     */
    private String productId;
    /**
     * Vendor whose cart is read and written. It stays null unless the extra_vendor_id argument is
     * given, and checkOut only proceeds when it is non-empty.
     */
    private String vendorId;
    private EditText addressEdit;
    private EditText quantityEdit;
    /**
     * Quantity prefilled into quantityEdit. It is replaced by the argument when present, and an
     * empty string leaves the field blank.
     */
    private String defaultQuantity = "1";
    /**
     * Price text from the arguments. Before parsing, each reader keeps only the part before the
     * first space, so "120.50 each" becomes 120.50.
     */
    private String price = "";
    private CheckBox pointsCheckBox;
    /**
     * "Y" (case ignored) marks an online-payable product: it shows the points check box and sends
     * checkout through submitOnlinePayment.
     */
    private String isOnline = "";
    /**
     * Points deducted and resulting payable amount from the last calculation;
     * applyPointsAdjustment writes them into pointsEdit and rateEdit.
     */
    private float pointsDiscount = 0;
    private float payableAmount = 0;
    /**
     * Earned points read from AppPreferences in onCreateView; they cap the points that
     * applyPointsAdjustment and checkOut may redeem.
     */
    private int availablePoints = 0;
    private LinearLayout pointAdjustLayout;
    private LinearLayout productPriceLayout;
    private EditText rateEdit;
    private EditText pointsEdit;
    private String productName = "";
    private LinearLayout buyContainer;
    private LinearLayout cartItemList;
    private FrameLayout cartFrame;
    private TextView cartCountText;
    private TextView addToCartButton;
    private ScrollView dialogScroll;
    private TextView checkOutButton;
    private TextView cancelCheckOutButton;
    private TextView totalAmountText;
    /**
     * Number of items in this vendor's cart as tracked by the dialog. It is seeded from the store,
     * raised by addToCart and lowered by confirmDelete, and drives the badge in cartCountText.
     */
    int cartSize = 0;
    /**
     * Set once an item is added or deleted here; showCheckOut accepts either this or a non-zero
     * cartSize as proof the cart has content.
     */
    private boolean cartChanged = false;
    // ===========================================================

    // ===========================================================
    // Public Methods
    // ===========================================================
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Get view.
        View view = inflater.inflate(R.layout.dialog_buy_now, container, false);
        // Initialize dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Get data passed by arguments.
        productId = getArguments().getString("extra_shopping_catalog_product_id");
        // Each optional argument is copied only when present, so the field defaults above survive
        // a missing extra.
        if (getArguments().getString("extra_shopping_catalog_product_price") != null) {
            price = getArguments().getString("extra_shopping_catalog_product_price");
        }
        if (getArguments().getString("extra_shopping_catalog_product_isonline") != null) {
            isOnline = getArguments().getString("extra_shopping_catalog_product_isonline");
        }
        if (getArguments().getString("extra_shopping_catalog_product_defult_quanitiy") != null) {
            defaultQuantity = getArguments().getString("extra_shopping_catalog_product_defult_quanitiy");
        }
        if (getArguments().getString("extra_vendor_id") != null) {
            vendorId = getArguments().getString("extra_vendor_id");
        }
        if (getArguments().getString("extra_product_name") != null) {
            productName = getArguments().getString("extra_product_name");
            // Logged at error level only for tracing; it does not affect the flow.
            Log.e("mProductName ", productName);
        }
        // Reference views.
        addressEdit = (EditText) view.findViewById(R.id.edtAddress);
        quantityEdit = (EditText) view.findViewById(R.id.edtQuantity);
        ProductCartStore mCartStore = new ProductCartStore(getActivity());
        // Puts the default quantity in the field and moves the cursor to its end, e.g. "1" puts
        // the cursor at position 1.
        if (!defaultQuantity.equalsIgnoreCase("")) {
            quantityEdit.setText(defaultQuantity);
            quantityEdit.setSelection(defaultQuantity.length());
        }
        // Reference views for add to cart.
        buyContainer = (LinearLayout) view.findViewById(R.id.lnlbuycontainer);
        cartItemList = (LinearLayout) view.findViewById(R.id.lrlcartitemlist);
        pointsCheckBox = (CheckBox) view.findViewById(R.id.checkBoxAdjustpointDialog);
        // Points Adjustment Settings
        pointAdjustLayout = (LinearLayout) view.findViewById(R.id.lnrPointAdjust);
        productPriceLayout = (LinearLayout) view.findViewById(R.id.lnrProductprice);
        cartFrame = (FrameLayout) view.findViewById(R.id.cartFrl);
        cartCountText = (TextView) view.findViewById(R.id.textViewdialogcartCount);
        addToCartButton = (TextView) view.findViewById(R.id.txvAddToCart);
        dialogScroll = (ScrollView) view.findViewById(R.id.dialogScV);
        checkOutButton = (TextView) view.findViewById(R.id.txvCheckOut);
        cancelCheckOutButton = (TextView) view.findViewById(R.id.txvCancelCheckOut);
        totalAmountText = (TextView) view.findViewById(R.id.textTotalamount);
        rateEdit = (EditText) view.findViewById(R.id.edtRateDialog);
        pointsEdit = (EditText) view.findViewById(R.id.edtPointsDialog);
        // Reads the vendor's cart to decide whether the cart badge is shown. Any exception from
        // the store is caught and printed, so the dialog still opens, and cartSize then stays 0.
        try {
            ArrayList<CartProductModel> mProductLists = mCartStore.getCartProducts(vendorId);
            if (mProductLists != null && mProductLists.size() > 0) {
                cartFrame.setVisibility(View.VISIBLE);
                // The initial count comes from the stored rows, so items added in earlier sessions
                // appear in the badge.
                cartSize = mProductLists.size();
                cartCountText.setText(cartSize + "");
            } else {
                cartFrame.setVisibility(View.GONE);
            }
            Log.e("print the vendor size ", "" + mProductLists.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Prefills the shipping address from the saved user address, followed by city and state
        // taken from the "&"-separated cityStateInfo preference.
        String address = AppPreferences.getUserAddress(getActivity());
        String cityStateInfo = AppPreferences.getCityStateInfo(getActivity());
        // The code expects the state in the first field with a "stateName=" prefix and the city in
        // the third with a "cityName=" prefix; the prefixes are stripped, giving e.g. "12 Main Rd,
        // Springfield, Ohio".
        String[] infos = cityStateInfo.split("&");
        if (infos.length > 0) {
            if (infos[2] != null) {
                address += ", " + infos[2].replace("cityName=", "");
            }
            if (infos[0] != null) {
                address += ", " + infos[0].replace("stateName=", "");
            }
        }
        // The address field is only filled when there is text, so the layout's hint stays for an
        // empty address.
        if (!address.equals("")) {
            addressEdit.setText(address);
        }
        // Configure online payment
        if (isOnline.equalsIgnoreCase("Y")) {
            // Points redemption is offered only for online products; for the others the box stays
            // hidden and unchecked.
            pointsCheckBox.setVisibility(View.VISIBLE);
        } else {
            pointsCheckBox.setVisibility(View.GONE);
        }
        // Fetch points
        availablePoints = AppPreferences.getEarnPoints(getActivity());
        // Recalculates the payable amount whenever the quantity text changes, but only for online
        // products. With the box checked it runs the points calculation; otherwise it sets payable
        // to quantity times unit price with no discount.
        quantityEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs after every edit. Clearing the field or typing "0" only shows a toast and keeps
            // the previous payable values.
            @Override
            public void afterTextChanged(Editable s) {
                // ===========================================================
                // Configure payment for online products.
                if (isOnline.equalsIgnoreCase("Y")) {
                    // The points branch reuses applyPointsAdjustment, which reads the cart total
                    // shown on screen rather than recomputing from this quantity.
                    if (pointsCheckBox.isChecked()) {
                        String quantity = s.toString().trim();
                        // Checking
                        if (quantity.length() == 0) {
                            Toast.makeText(getActivity(), "Please enter quantity/unit of product to purchase !.", Toast.LENGTH_SHORT).show();
                        } else if (quantity.equalsIgnoreCase("0")) {
                            Toast.makeText(getActivity(), "Please enter quantity/unit of product to purchase !.", Toast.LENGTH_SHORT).show();
                        } else {
                            // Integer.parseInt throws NumberFormatException on non-numeric text,
                            // and the watcher has no catch around it.
                            int quantityInt = Integer.parseInt(quantity);
                            applyPointsAdjustment(quantityInt); // method call re use
                        }
                    } else {
                        String quantity = s.toString().trim();
                        // Checking
                        if (quantity.length() == 0) {
                            Toast.makeText(getActivity(), "Please enter quantity/unit of product to purchase !.", Toast.LENGTH_SHORT).show();
                        } else if (quantity.equalsIgnoreCase("0")) {
                            Toast.makeText(getActivity(), "Please enter quantity/unit of product to purchase !.", Toast.LENGTH_SHORT).show();
                        } else {
                            // Example: price "40 each" and quantity 3 give price "40" and
                            // payableAmount 120.0, and pointsDiscount is reset to 0.
                            String[] prices = price.split(" ");
                            price = prices[0];
                            float orginalPrice = Float.parseFloat(price);
                            float unitPrice = orginalPrice;
                            int Qty = Integer.parseInt(quantity);
                            payableAmount = Qty * unitPrice;
                            pointsDiscount = 0;
                        }
                    }
                }// Configure online payment end
            }
        });// Quantity Change Listener end
        // Checking the box runs the same points calculation as the quantity watcher. Unchecking
        // hides the adjustment rows and falls back to quantity times unit price.
        pointsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // checked holds the new state of the check box
                if (pointsCheckBox.isChecked()) {
                    // Reads the quantity from the field because this listener, unlike the watcher,
                    // does not receive the text.
                    String quantity = quantityEdit.getText().toString().trim();
                    // Checking
                    if (quantity.length() == 0) {
                        Toast.makeText(getActivity(), "Please enter quantity/unit of product to purchase !.", Toast.LENGTH_SHORT).show();
                    } else if (quantity.equalsIgnoreCase("0")) {
                        Toast.makeText(getActivity(), "Please enter quantity/unit of product to purchase !.", Toast.LENGTH_SHORT).show();
                    } else {
                        int quantityInt = Integer.parseInt(quantity);
                        applyPointsAdjustment(quantityInt); // method call re use
                    }
                } else {
                    // Both rows are hidden before validation, so they disappear even when the
                    // quantity is empty or "0".
                    pointAdjustLayout.setVisibility(View.GONE);
                    productPriceLayout.setVisibility(View.GONE);
                    String quantity = quantityEdit.getText().toString().trim();
                    // Checking
                    if (quantity.length() == 0) {
                        Toast.makeText(getActivity(), "Please enter quantity/unit of product to purchase !.", Toast.LENGTH_SHORT).show();
                    } else if (quantity.equalsIgnoreCase("0")) {
                        Toast.makeText(getActivity(), "Please enter quantity/unit of product to purchase !.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Same fallback as the quantity watcher: the first space-separated token
                        // of price times the quantity, with no points deducted.
                        String[] prices = price.split(" ");
                        price = prices[0];
                        float orginalPrice = Float.parseFloat(price);
                        float unitPrice = orginalPrice;
                        int Qty = Integer.parseInt(quantity);
                        payableAmount = Qty * unitPrice;
                        pointsDiscount = 0;
                    }
                }
            }
        });
        // Set listener.
        view.findViewById(R.id.txvSubmit).setOnClickListener(this);
        // All five clickable views share onClick below, which dispatches on view id.
        addToCartButton.setOnClickListener(this);
        checkOutButton.setOnClickListener(this);
        cancelCheckOutButton.setOnClickListener(this);
        cartFrame.setOnClickListener(this);

        // Return view.
        return view;

    }

    /**
     * Runs before onCreateView, so serviceUrl is ready before any request can be sent.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Style 1 is the DialogFragment constant STYLE_NO_TITLE, with the default theme.
        super.onCreate(savedInstanceState);
        // Set style.
        setStyle(1, 0);
        // Puts the text that follows "cityId=" in the saved city info into the host name of the
        // endpoint. Split throws ArrayIndexOutOfBoundsException if that key is absent.
        serviceUrl = "http://D" + AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]
                + ".localportal.example/android/process_new.aspx";
    }

    /**
     * Method to make submit purchase Request
     * @param selectedValue comma separated product ids
     * @param quantity enquiry message with quantities and shipping address
     */
    private void submitPurchase(final String selectedValue, final String quantity) {
        // With no network it shows an alert, and on confirmation finishes the whole host activity,
        // not just this dialog.
        if (!DeviceInfo.isNetworkConnected(getActivity())) {
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message),
                    new OnStringSelectedListener() {

                        @Override
                        public void onStringSelected(final String capturedString) {
                            // Ends the activity that hosts the dialog once the user acknowledges
                            // the alert.
                            getActivity().finish();
                        }
                    });
        } else {
            // Initialize progress dialog
            LoadingDialog.show("Sending purchase request...", getActivity(), false);
            // Execute task
            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

                // Called with the raw reply once the post finishes. Whatever the outcome, it hides
                // the loading dialog and shows a toast.
                @Override
                public void onStringPairReady(final String data, final String requestType) {
                    // Dismiss loading dialog.
                    LoadingDialog.dismiss();
                    // Declare varible
                    String result = "";
                    try {
                        // Any parse failure or null response lands in the catch below and shows
                        // the generic server error.
                        Response feedBackResponse = new Gson().fromJson(data, Response.class);
                        // Only an exact "OK" closes the dialog; any other answer keeps it open
                        // with a retry message.
                        if (feedBackResponse.getResponse().equals("OK")) {
                            result = "We submitted your order to Seller. An executive will contact you soon. Thanks";
                            // Close dialog.
                            dismiss();
                        } else {
                            // The cart rows were already deleted by checkOut before this request,
                            // so a failure here does not restore them.
                            result = "Sorry ! Unable to sent purchase request. Try Again Later.";
                        }
                    } catch (Exception e) {
                        // Broad catch that also covers a null from Gson on empty input.
                        result = "Server error occurred. Please try again later.";
                    }
                    // Display result.
                    Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
                }
            }, REQUEST_TYPE).execute(serviceUrl, buildEnquiryJson(selectedValue, quantity));
        }
    }

    /**
     * Method to render Items in items list.
     * @param prodactList
     */
    private void renderCartItems(ArrayList<CartProductModel> prodactList) {
        // Rebuilds the cart list from scratch: each product gets an inflated row with name,
        // quantity, price and a delete button.
        LayoutInflater inflator;
        // Clears old rows first, so repeated calls do not stack duplicates.
        cartItemList.removeAllViews();
        for (int i = 0; i < prodactList.size(); i++) {
            inflator = getActivity().getLayoutInflater();
            // Inflated with a null parent, so the row's own layout params are not applied until
            // addView attaches it.
            View subView = inflator.inflate(R.layout.list_item_cart, null);
            TextView productNameTextView = (TextView) subView.findViewById(R.id.txvSubCategory);
            RelativeLayout subCatRelativeLayout = (RelativeLayout) subView.findViewById(R.id.subCatExtraRl);
            subCatRelativeLayout.setVisibility(View.VISIBLE);
            TextView productQuantityTextView = (TextView) subView.findViewById(R.id.textViewPrice);
            TextView productUnitTextView = (TextView) subView.findViewById(R.id.textViewUnit);
            Button productDeleteButton = (Button) subView.findViewById(R.id.buttonCartDelete);
            productNameTextView.setText(prodactList.get(i).getProductName());
            productQuantityTextView.setText("Quantity: " + prodactList.get(i).getUnit());
            productUnitTextView.setText("Price: " + prodactList.get(i).getPrice());
            // Captured as a final local so each row's delete button removes its own product id,
            // not the last one in the loop.
            final String cartProductId = prodactList.get(i).getProductId();
            productDeleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Deletion asks for confirmation first; confirmDelete refreshes the list when
                    // the store reports a removed row.
                    confirmDelete(cartProductId);
                }
            });
            // Rows are appended in the order the store returns them.
            cartItemList.addView(subView);
        }
    }

    /**
     * Method to add product in to cart
     */
    private void addToCart() {
        // A "Continue shop." label means an item was already added, so a second tap only closes
        // the dialog.
        if (addToCartButton.getText().toString().equalsIgnoreCase("Continue shop.")) {
            dismiss();
        } else {
            try {
                String address = addressEdit.getText().toString().trim();
                // Requires a shipping address and a quantity other than empty or "0" before
                // anything is stored.
                if (address.equals("")) {
                    Toast.makeText(getActivity(), "Please enter shipping address !", Toast.LENGTH_LONG).show();
                } else if (quantityEdit.getText().toString().trim().equals("") || quantityEdit.getText().toString().trim().equals("0")) {
                    Toast.makeText(getActivity(), "Please enter quantity/unit of product to purchase !", Toast.LENGTH_LONG).show();
                } else {
                    // Store shipping address.
                    AppPreferences.setShippingAddress(getActivity(), addressEdit.getText().toString().trim());
                    // The address is saved to preferences before the insert, so it persists even
                    // if a later step throws.
                    String mQuantity = quantityEdit.getText().toString().trim();
                    // Example: price "75 per kg" and quantity "2" store unit price 75.0 with unit
                    // "2" in the cart row.
                    String[] mPrices = price.split(" ");
                    price = mPrices[0];
                    float orginalPrice = Float.parseFloat(price);
                    float unitPrice = orginalPrice;
                    int Qty = Integer.parseInt(mQuantity);
                    ProductCartStore mCartStore = new ProductCartStore(getActivity());
                    Log.e("mProductName ", productName);
                    // Inserts only when this vendor's cart has no row for the product. Otherwise
                    // the existing row is left as it was and only the success toast and label
                    // change follow.
                    if (mCartStore.countCartItems(vendorId, productId) == 0) {
                        // Stores the unit price as text, e.g. "75.0". checkOut and refreshCart
                        // later parse it back and multiply by the stored quantity.
                        mCartStore.insertCartItem(productId, "", "", unitPrice + "", "", "", "", "", vendorId, "", isOnline, "", "", "", mQuantity, productName, false);
                        // The badge count rises only on a new insert, matching the stored row
                        // count.
                        cartSize++;
                        cartChanged = true;
                        Toast.makeText(getActivity(), "Prodact add in cart sucessfully, please checkout.", Toast.LENGTH_LONG).show();
                        cartFrame.setVisibility(View.VISIBLE);
                        cartCountText.setText(cartSize + "");
                        // Switching the label marks that an item is in the cart, which
                        // showCheckOut requires before opening the cart view.
                        addToCartButton.setText("Continue shop.");
                    } else {
                        // Shows the update toast for an existing row, and the label still switches
                        // so checkout becomes available.
                        Toast.makeText(getActivity(), "Prodact update in cart sucessfully, please checkout.", Toast.LENGTH_LONG).show();
                        addToCartButton.setText("Continue shop.");
                    }
                }
            } catch (Exception e) {
                // Parse errors on price or quantity end here with only a stack trace and no
                // message to the user.
                e.printStackTrace();
            }

        }
    }

    /**
     * Method to show Items in cart list for checkout.
     */
    private void showCheckOut() {
        // The checkout view opens only after an add in this dialog. Items left in the cart from
        // earlier sessions still need the add button tapped first.
        if (addToCartButton.getText().toString().equalsIgnoreCase("Continue shop.")) {
            // Hides the product form, shows the cart scroll view, and loads items and total
            // through refreshCart.
            if (cartChanged || cartSize > 0) {
                buyContainer.setVisibility(View.GONE);
                dialogScroll.setVisibility(View.VISIBLE);
                refreshCart();
            } else {
                Toast.makeText(getActivity(), "Please first add product in cart, Than checkout. ", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Please first add product in cart, Than checkout. ", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Method to check out.
     */
    private void checkOut() {
        // Totals the vendor's cart, clears it, then sends an online payment request or an enquiry
        // depending on isOnline.
        float finalPrice = 0;
        float finalPointAdjustment = 0;
        // Store shipping address.
        AppPreferences.setShippingAddress(getActivity(), addressEdit.getText().toString().trim());
        ProductCartStore mProductCartStore = new ProductCartStore(getActivity());
        // The cart is only processed for a non-empty vendor id.
        if (!vendorId.equalsIgnoreCase("")) {
            ArrayList<CartProductModel> mCartProductModels = mProductCartStore.getCartProducts(vendorId);
            String productIds = "";
            String Qunitys = "";
            // Joins ids and quantities with commas, with no trailing comma. Example: rows A×2 at
            // 10 and B×3 at 5 give "A,B", "2,3" and a total of 35.0.
            for (int i = 0; i < mCartProductModels.size(); i++) {
                if (i < mCartProductModels.size() - 1) {
                    Qunitys = Qunitys + mCartProductModels.get(i).getUnit() + ",";
                    productIds = productIds + mCartProductModels.get(i).getProductId() + ",";
                } else {
                    Qunitys = Qunitys + mCartProductModels.get(i).getUnit();
                    productIds = productIds + mCartProductModels.get(i).getProductId();
                }
                // Each row adds its stored price times its stored unit count; a non-numeric value
                // throws here.
                finalPrice = finalPrice + Float.parseFloat(mCartProductModels.get(i).getPrice())
                        * Integer.parseInt(mCartProductModels.get(i).getUnit());
            }
            // Submit purchase request.
            if (isOnline.equalsIgnoreCase("Y")) {
                // Only a checked box redeems points; unchecked sends the full total with "0"
                // points.
                if (pointsCheckBox.isChecked()) { // process for points redeem
                    // Points needed to cover the whole total are twelve times the price, e.g. 35.0
                    // gives 420.
                    float totalPoints = finalPrice * 12;
                    float payablePrice;
                    // Example with total 50 (600 points): 400 available redeems all 400 and pays
                    // 50 − 400/12 ≈ 16.67; 1000 available redeems 600 − 60 = 540 and pays 5.
                    if (totalPoints > availablePoints) {
                        finalPointAdjustment = availablePoints;
                        payablePrice = finalPrice - (finalPointAdjustment / 12);
                    } else if (totalPoints > 60) {
                        // When the points needed equal those available, 60 are held back, so the
                        // same 540 is redeemed from 600.
                        if (totalPoints == availablePoints) {
                            finalPointAdjustment = availablePoints - 60;
                        } else {
                            finalPointAdjustment = totalPoints - 60;
                        }
                        payablePrice = finalPrice - (finalPointAdjustment / 12);
                    } else {
                        payablePrice = finalPrice;
                    }
                    // The cart is emptied before the request is sent, so the rows are gone
                    // whatever the server answers.
                    mProductCartStore.deleteAllCartItems();
                    submitOnlinePayment(payablePrice + "", finalPointAdjustment + "", productIds, Qunitys);
                } else { // process for without points
                    mProductCartStore.deleteAllCartItems();
                    submitOnlinePayment(finalPrice + "", "0", productIds, Qunitys);
                }
            } else {
                mProductCartStore.deleteAllCartItems();
                // The enquiry message is the quantities, then " | ", then the address, e.g. "2,3 |
                // 12 Main Rd".
                submitPurchase(productIds, Qunitys + " | " + addressEdit.getText().toString().trim());
            }
            // Logged after the request is started, for tracing only.
            Log.e("print the product id ", productIds);
            Log.e("print the quinity ", Qunitys);
            Log.e("print the totalAmount ", finalPrice + "");
        }
    }

    /**
     * Method to update cart if changes are made in cart.
     */
    private void refreshCart() {
        // Reloads the vendor's cart, re-renders the list and recomputes the total shown. With no
        // items it returns to the product form and resets the add button label.
        float finalPrice = 0;
        ProductCartStore mProductCartStore = new ProductCartStore(getActivity());
        ArrayList<CartProductModel> mCartProductModels = mProductCartStore.getCartProducts(vendorId);
        Log.e("Print the cart size ", mCartProductModels.size() + "");
        // The item list is rebuilt on every pass; since renderCartItems clears the list first,
        // only the last pass's rows remain.
        if (mCartProductModels != null && mCartProductModels.size() > 0) {
            for (int i = 0; i < mCartProductModels.size(); i++) {
                renderCartItems(mCartProductModels);
                // The total uses the same price × unit sum as checkOut, so the amount shown
                // matches what checkOut totals.
                finalPrice = finalPrice + Float.parseFloat(mCartProductModels.get(i).getPrice())
                        * Integer.parseInt(mCartProductModels.get(i).getUnit());
            }
        } else {
            // With an empty cart, e.g. after deleting the last item, the form is shown again and
            // adding becomes possible.
            buyContainer.setVisibility(View.VISIBLE);
            dialogScroll.setVisibility(View.GONE);
            // Restoring this label means showCheckOut refuses again until a new item is added.
            addToCartButton.setText("Add To Cart");
        }
        // If the box was checked, this fires its listener's unchecked branch, hiding the
        // adjustment rows after any cart change.
        pointsCheckBox.setChecked(false);
        Log.e("final price ", finalPrice + "");
        // applyPointsAdjustment later parses this text after removing the "Total Amount: " prefix,
        // so the format must stay in step.
        totalAmountText.setText("Total Amount: " + finalPrice);
    }

    /**
     * Builds the purchase enquiry request in Json format.
     * @param finalPrice comma separated product ids
     * @param Qunitys enquiry message with quantities and shipping address
     */
    private String buildEnquiryJson(final String finalPrice, final String Qunitys) {
        // Fills a ShoppingEnquiryResquest and serialises it with Gson. Despite the parameter
        // names, the first value is the product id list and the second is the enquiry message.
        ShoppingEnquiryResquest response = new ShoppingEnquiryResquest();
        response.setEnqmsg(Qunitys);
        // Receives the comma-joined product ids from submitPurchase.
        response.setProductid(finalPrice);
        response.setReqtype(REQUEST_TYPE);
        // The user is identified by the phone number saved in preferences.
        response.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        Log.e("Request", new Gson().toJson(response));
        return new Gson().toJson(response);
    }

    /**
     * Builds the online payment request in Json format.
     */
    private String buildPaymentJson(final String price, String finalPointAdjustment, final String productId, final String quantity) {
        // Builds the online-payment body by hand with JSONObject. A JSONException is only printed,
        // so a partly filled object can still be returned.
        JSONObject request = new JSONObject();
        try {
            // reqtype is "login" here. submitOnlinePayment tags its task the same way and only
            // handles replies with that code.
            request.put("reqtype", "login");
            request.put("service", "onlinepayment");
            request.put("userid", AppPreferences.getPhoneNumber(getActivity()));
            request.put("regid", AppPreferences.getRegistrationId(getActivity()));
            request.put("productid", productId);
            // amount and ePoints are passed as the text forms of floats, e.g. "16.666666" and
            // "400.0".
            request.put("amount", price);
            request.put("ePoints", finalPointAdjustment);
            // Fixed values for opcode and mobileno.
            request.put("opcode", "-1");
            request.put("mobileno", "");
            request.put("qty", quantity);
            request.put("address", addressEdit.getText().toString());
            Log.e("print the request", request.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the body built so far, even after a caught exception.
        return request.toString();
    }
    
    /**
     * Method to delete product from cart.
     */
    private void confirmDelete(final String productId) {
        // Asks before deleting. On "Yes" it removes the product from the store, updates the badge
        // and reloads the cart view.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("MyCity").setMessage("Are you sure to want delete this product.");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                ProductCartStore mProductCartStore = new ProductCartStore(getActivity());
                // The store's return value is treated as a row count; zero means nothing was
                // deleted and gives the error toast.
                if (mProductCartStore.deleteCartProduct(productId) > 0) {
                    // The badge count drops only after a confirmed delete, keeping it in step with
                    // the stored rows.
                    cartSize = cartSize - 1;
                    cartChanged = true;
                    Toast.makeText(getActivity(), "Prodact delete from cart sucessfully.", Toast.LENGTH_LONG).show();
                    // Hides the badge once the count reaches 0.
                    if (cartSize > 0) {
                        cartFrame.setVisibility(View.VISIBLE);
                    } else {
                        cartFrame.setVisibility(View.GONE);
                    }
                    cartCountText.setText(cartSize + "");
                    // Rebuilds the list and total. If the cart is now empty, this also returns to
                    // the product form.
                    refreshCart();
                } else {
                    Toast.makeText(getActivity(), "There is some error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Cancel only closes the prompt and leaves the cart as it was.
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Adjusts the points adjustment values based on the availability of points.
     * @param Qty quantity of the product that wants to purchase.
     */
    private void applyPointsAdjustment(final int Qty) {
        // Runs only with more than 240 available points; otherwise it shows a toast and changes
        // nothing.
        if (availablePoints > 240) {// Validation of available points
            pointAdjustLayout.setVisibility(View.VISIBLE);
            productPriceLayout.setVisibility(View.VISIBLE);
            // Reads the cart total from totalAmountText, e.g. "Total Amount: 35.0" gives "35.0",
            // and uses it as the price for the calculation.
            String price = totalAmountText.getText().toString().replace("Total Amount: ", "");
            // A zero total skips the calculation and leaves the adjustment rows shown with their
            // previous values.
            if (Float.parseFloat(price) > 0) {
                // Overwrites the shared price field with the total; addToCart and the listeners
                // later split and parse this value.
                this.price = Float.parseFloat(price) + "";
                float orginalPrice = Float.parseFloat(this.price);
                float unitPrice = orginalPrice;
                // Same rule as checkOut. Example: a total of 10.0 needs 120 points; with 300
                // available it redeems 120 − 60 = 60 and pays 10 − 60/12 = 5.0.
                float point = unitPrice * 12;
                // When more points are needed than are available, all available points are
                // redeemed.
                if (point > availablePoints) {
                    pointsDiscount = availablePoints;
                    payableAmount = unitPrice - (pointsDiscount / 12);
                } else if (point > 60) {
                    if (point == availablePoints) {
                        pointsDiscount = availablePoints - 60;
                    } else {
                        pointsDiscount = point - 60;
                    }
                    payableAmount = unitPrice - (pointsDiscount / 12);
                } else {
                    pointsDiscount = 0;
                    payableAmount = unitPrice;
                }
                // Shows the results as read-only text, so the user cannot change the rate or
                // points.
                rateEdit.setText(payableAmount + "");
                pointsEdit.setText(pointsDiscount + "");
                rateEdit.setEnabled(false);
                pointsEdit.setEnabled(false);
            }
        } else {
            Toast.makeText(getActivity(), "Minimum 240 points required.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Submits online payment to server.
     */
    protected void submitOnlinePayment(final String totalPrice, final String totalPointsAdjustment, final String productId, final String Qunitys) {
        // Sends the payment request. On an "OK" reply it opens PaymentWebViewFragment with the
        // server's redirect URL and closes the dialog.
        if (!DeviceInfo.isNetworkConnected(getActivity())) {
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message),
                    new OnStringSelectedListener() {

                        @Override
                        public void onStringSelected(final String capturedString) {
                            // As in submitPurchase, the host activity is finished when there is no
                            // network.
                            getActivity().finish();
                        }
                    });
        } else {
            // Initialize progress dialog
            LoadingDialog.show("Sending buy product request...", getActivity(), false);

            // Execute task
            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(final String data, final String requestCode) {
                    // Dismiss loading dialog.
                    LoadingDialog.dismiss();

                    try {

                        // Only a requestCode of "login" is handled; any other code leaves the
                        // loading dialog dismissed and shows nothing.
                        if (requestCode.equals("login")) {
                            OnlineRechargeMobileResponse regResponse = new Gson()
                                    .fromJson(data, OnlineRechargeMobileResponse.class);
                            System.out.println("Print theresponse " + regResponse.getResponse());
                            // Any answer other than exactly "OK" is shown to the user as the toast
                            // text.
                            if (regResponse.getResponse().equals("OK")) {
                                // Records an analytics event through FlurryAgent before leaving
                                // for the payment page.
                                FlurryAgent.logEvent("On Online Payment");
                                // Move to payment webview fragment.
                                Bundle extras = new Bundle();
                                // The redirect from the reply becomes the web view's URL; the cast
                                // requires the host to be a DashboardActivity.
                                extras.putString("extra_web_url", regResponse.getRedirect());
                                ((DashboardActivity) getActivity()).showFragment(new PaymentWebViewFragment(),
                                        "tag_online_recharge_fragment", extras);
                                // Close dialog.
                                dismiss();
                            } else {
                                // Other answers are shown as-is, and the dialog stays open.
                                Toast.makeText(getActivity(), regResponse.getResponse(), Toast.LENGTH_SHORT).show();
                            }

                        }

                    } catch (JsonSyntaxException ex) {
                        // Malformed JSON and other failures, including a null response, both end
                        // in the same toast.
                        ex.printStackTrace();
                        Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
                    }
                }
            }// Inner class end(onstring PairReadyListener)
                    , "login").execute(serviceUrl, buildPaymentJson(totalPrice, totalPointsAdjustment, productId, Qunitys));
        }// net work connected end
    }// submitOnlinePayment method end

    @Override
    public void onStart() {
        super.onStart();
        // Opens a FlurryAgent session while the dialog is started; it is paired with onEndSession
        // in onStop.
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the session opened in onStart.
        FlurryAgent.onEndSession(getActivity());
    }

    // ===========================================================
    // Interface Methods. - View.OnClickListener
    // ===========================================================
    @Override
    public void onClick(final View sender) {
        // Dispatches on view id. Submit and the cart badge both open the cart view, and cancel
        // closes the dialog.
        switch (sender.getId()) {
            case R.id.txvSubmit:
                showCheckOut();
                break;
            // Tapping the cart badge behaves exactly like submit.
            case R.id.cartFrl:
                showCheckOut();
                break;
            // Add stores the item, or closes the dialog once the label reads "Continue shop.".
            case R.id.txvAddToCart:
                addToCart();
                break;
            // Checkout totals the cart, clears it and sends the request.
            case R.id.txvCheckOut:
                checkOut();
                break;
            // Closes the dialog without touching the cart.
            case R.id.txvCancelCheckOut:
                dismiss();
                break;
            default:
                break;
        }
    }

    // ===========================================================

}
