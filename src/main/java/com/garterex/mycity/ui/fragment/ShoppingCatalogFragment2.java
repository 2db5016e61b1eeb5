package com.garterex.mycity.ui.fragment;

/**
 * The product catalogue screen: the products of extra_catalog_info in a grid or a list, opening
 * ProductDetailFragment, as ShoppingCatalogItemsFragment shows them.
 */
public class ShoppingCatalogFragment2 extends ShoppingCatalogItemsFragment {
}
