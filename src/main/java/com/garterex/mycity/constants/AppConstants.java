package com.garterex.mycity.constants;

/**
 * Bundle keys passed between screens.
 */
public class AppConstants {

    // The flow/mode names share one value: each screen writes the catalogue flow/mode int under its own name, and ShoppingCatalogFragment2, ShoppingCatalogItemsFragment and ProductDetailFragment read it as one key.
    public static final String EXTRA_CATALOG_FLOW = "extra_catalog_flow";
    public static final String EXTRA_CATALOG_FLOW_TYPE = EXTRA_CATALOG_FLOW;
    public static final String EXTRA_CATALOG_MODE = EXTRA_CATALOG_FLOW;
    public static final String EXTRA_DISPLAY_MODE = EXTRA_CATALOG_FLOW;
    public static final String EXTRA_FLOW = EXTRA_CATALOG_FLOW;
    public static final String EXTRA_FLOW_TYPE = EXTRA_CATALOG_FLOW;
    public static final String EXTRA_FRAGMENT_CHOICE = EXTRA_CATALOG_FLOW;
    public static final String EXTRA_MODE = EXTRA_CATALOG_FLOW;
    public static final String EXTRA_SCREEN_TYPE = EXTRA_CATALOG_FLOW;
    public static final String EXTRA_SHOPPING_FLOW_FROM = EXTRA_CATALOG_FLOW;
    public static final String EXTRA_SHOP_TYPE = EXTRA_CATALOG_FLOW;
    public static final String EXTRA_TYPE = EXTRA_CATALOG_FLOW;
    public static final String EXTRA_VIEW_TYPE = EXTRA_CATALOG_FLOW;

    // Written by DashboardActivity under the first name, read by VersionUpdateDialog under the second.
    public static final String EXTRA_IS_FORCE_UPDATE = "extra_is_force_update";
    public static final String EXTRA_FORCE_UPDATE = EXTRA_IS_FORCE_UPDATE;

    public static final String KEY_VENDOR_NAME = "key_vendor_name";
    public static final String KEY_CATEGORY_ID = "key_category_id";
    public static final String KEY_EDIT_MODE = "key_edit_mode";
}
