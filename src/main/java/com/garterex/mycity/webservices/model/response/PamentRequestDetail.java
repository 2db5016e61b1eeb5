/*
 * Plain holder of six string fields with paired getters and setters and no behaviour of its own.
 * It is the element type of the list in PamentReqestResponseModel. It neither extends Response nor
 * implements Parcelable, so it cannot be put into a Bundle or Intent as a Parcelable.
 */
package com.garterex.mycity.webservices.model.response;

public class PamentRequestDetail {

    private String reqdate;
    /**
     * Kept as text; nothing here checks that the value is numeric.
     */
    private String reqamount;
    private String reqstatus;
    private String reqid;
    private String reqmethod;
    private String reqremark;

    public String getReqdate() {
        return reqdate;
    }

    public void setReqdate(final String reqdate) {
        this.reqdate = reqdate;
    }

    public String getReqamount() {
        return reqamount;
    }

    public void setReqamount(final String reqamount) {
        this.reqamount = reqamount;
    }

    public String getReqstatus() {
        return reqstatus;
    }

    public void setReqstatus(final String reqstatus) {
        this.reqstatus = reqstatus;
    }

    public String getReqid() {
        return reqid;
    }

    public void setReqid(final String reqid) {
        this.reqid = reqid;
    }

    public String getReqmethod() {
        return reqmethod;
    }

    public void setReqmethod(final String reqmethod) {
        this.reqmethod = reqmethod;
    }

    public String getReqremark() {
        return reqremark;
    }

    public void setReqremark(final String reqremark) {
        this.reqremark = reqremark;
    }
}
