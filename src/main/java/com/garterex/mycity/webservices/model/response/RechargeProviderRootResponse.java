/*
 * Extends Response with one list of RechargeProviderListResponse. getProviders and setProviders
 * read and write the singular field provider, which is null until set.
 */
package com.garterex.mycity.webservices.model.response;

import java.util.ArrayList;

public class RechargeProviderRootResponse extends Response {

    private ArrayList<RechargeProviderListResponse> provider;

    public ArrayList<RechargeProviderListResponse> getProviders() {
        return provider;
    }

    public void setProviders(final ArrayList<RechargeProviderListResponse> root) {
        this.provider = root;
    }
}
