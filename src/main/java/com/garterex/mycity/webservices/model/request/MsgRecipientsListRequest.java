/*
 * Adds a searchstring and a vendorid to BaseRequest for listing message recipients; an empty or
 * null searchstring is stored as it is.
 */
package com.garterex.mycity.webservices.model.request;

public class MsgRecipientsListRequest extends BaseRequest {
    private String searchstring,vendorid;

    public String getSearchstring() {
        return searchstring;
    }

    public String getVendorid() {
        return vendorid;
    }

    public void setSearchstring(String searchstring) {
        this.searchstring = searchstring;
    }

    public void setVendorid(String vendorid) {
        this.vendorid = vendorid;
    }
}
