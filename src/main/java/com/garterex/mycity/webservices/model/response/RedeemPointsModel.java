/*
 * Extends Response with a single string, epoint, stored as given and null until set.
 */
package com.garterex.mycity.webservices.model.response;

public class RedeemPointsModel extends Response {

    private String epoint;

    public String getEpoint() {
        return epoint;
    }

    public void setEpoint(final String epoint) {
        this.epoint = epoint;
    }
}
