package com.garterex.mycity.constants;

/**
 * Bundle key of the catalogue flow; the same key as AppConstants.EXTRA_CATALOG_FLOW.
 */
public class Constants {
    public static final String EXTRA_CATALOG_TYPE = AppConstants.EXTRA_CATALOG_FLOW;
}
