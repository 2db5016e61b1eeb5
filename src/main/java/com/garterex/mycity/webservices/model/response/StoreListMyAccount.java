/*
 * Adds to the Response base a list of StoreListMyAccDetail entries, each holding a store name and
 * id.
 */
package com.garterex.mycity.webservices.model.response;

import java.util.ArrayList;

public class StoreListMyAccount extends Response {
    private ArrayList<StoreListMyAccDetail> storelist;

    public ArrayList<StoreListMyAccDetail> getStorelist() {
        return this.storelist;
    }

    public void setStorelist(ArrayList<StoreListMyAccDetail> storelist) {
        this.storelist = storelist;
    }
}
