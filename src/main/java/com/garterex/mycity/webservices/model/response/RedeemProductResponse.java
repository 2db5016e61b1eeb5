/*
 * Extends Response with a single string field, ePoints, whose accessors are named getePoints and
 * setePoints.
 */
package com.garterex.mycity.webservices.model.response;

public class RedeemProductResponse extends Response {

    private String ePoints;

    public String getePoints() {
        return ePoints;
    }

    public void setePoints(final String ePoints) {
        this.ePoints = ePoints;
    }
}
