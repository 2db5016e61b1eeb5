/*
 * Pairs a classified ad's adid with a regid for a delete call; both are plain strings, stored
 * unchecked and null until their setters run.
 */
package com.garterex.mycity.webservices.model.request;

public class ClassifiedDeleteRequest extends BaseUserRequest {
    private String adid,regid;

    public String getAdid() {
        return adid;
    }

    public String getRegid() {
        return regid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }
}
