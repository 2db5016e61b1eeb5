/*
 * Adds two strings to the Response base, forceupdate and version, stored without parsing, so
 * callers interpret them.
 */
package com.garterex.mycity.webservices.model.response;

public class UpdateVersionResponse extends Response {
    private String forceupdate,version;

    public String getForceupdate() {
        return forceupdate;
    }

    public void setForceupdate(String forceupdate) {
        this.forceupdate = forceupdate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
