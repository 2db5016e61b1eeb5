/*
 * Pairs a store name with its store id on top of the Response base; StoreListMyAccount holds a
 * list of these.
 */
package com.garterex.mycity.webservices.model.response;

public class StoreListMyAccDetail extends Response {
    private String store;

    private String storeid;

    public String getStore() {
        return this.store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getStoreid() {
        return this.storeid;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }
}
