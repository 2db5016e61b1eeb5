package com.garterex.mycity.constants;

/**
 * Bundle key of the catalogue flow; the same key as AppConstants.EXTRA_CATALOG_FLOW.
 */
public class Transaction {
    public static final String TRANSACTION_TYPE = AppConstants.EXTRA_CATALOG_FLOW;
}
