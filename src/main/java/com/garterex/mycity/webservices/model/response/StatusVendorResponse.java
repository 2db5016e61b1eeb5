/*
 * Adds a list of vendor status rows to the shared Response base. This class is not itself
 * Parcelable, although each element of the list is.
 */
package com.garterex.mycity.webservices.model.response;

import java.util.ArrayList;

public class StatusVendorResponse extends Response {

    public ArrayList<StatusVendorInnerResponse> getVendorstatulist() {
        return vendorstatulist;
    }

    public void setVendorstatulist(ArrayList<StatusVendorInnerResponse> vendorstatulist) {
        this.vendorstatulist = vendorstatulist;
    }

    ArrayList<StatusVendorInnerResponse> vendorstatulist;
}
