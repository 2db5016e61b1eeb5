/*
 * Holds an adid and an enqmsg text for an enquiry about a classified ad; the message is kept as
 * given, with no length or emptiness check.
 */
package com.garterex.mycity.webservices.model.request;

public class ClassifiedEnquiryRequest extends BaseUserRequest {
    private String adid,enqmsg;

    public String getAdid() {
        return adid;
    }

    public String getEnqmsg() {
        return enqmsg;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setEnqmsg(String enqmsg) {
        this.enqmsg = enqmsg;
    }
}
