/*
 * Extends Response with one extra string, epoints, kept as text and null until set.
 */
package com.garterex.mycity.webservices.model.response;

public class RechargeMobileResponse extends Response {

    private String epoints;

    public String getEpoints() {
        return epoints;
    }

    public void setEpoints(final String epoints) {
        this.epoints = epoints;
    }
}
