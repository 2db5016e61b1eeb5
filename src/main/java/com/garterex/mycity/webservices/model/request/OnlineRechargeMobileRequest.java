/*
 * Holds the inputs of an online mobile recharge as strings, alongside what BaseUserRequest holds:
 * mobileno, opcode, providerid, ccode, productid, amount, qty, address, service, regid and
 * ePoints. Amount, qty and ePoints are text, so a qty such as "2" is stored as that string and is
 * never multiplied or checked here. The class also declares its own reqtype and userid, each with
 * a getter and setter.
 */
package com.garterex.mycity.webservices.model.request;

public class OnlineRechargeMobileRequest extends BaseUserRequest {
    // reqtype and userid hide the inherited fields; their accessors override the base ones
    private String address, amount, ccode, mobileno, opcode, productid, providerid, qty, regid, reqtype, service, userid,ePoints;

    public String getAddress() {
        return address;
    }

    public String getAmount() {
        return amount;
    }

    public String getCcode() {
        return ccode;
    }

    public String getMobileno() {
        return mobileno;
    }

    public String getOpcode() {
        return opcode;
    }

    public String getProductid() {
        return productid;
    }

    public String getProviderid() {
        return providerid;
    }

    public String getQty() {
        return qty;
    }

    public String getRegid() {
        return regid;
    }

    public String getReqtype() {
        return reqtype;
    }

    public String getService() {
        return service;
    }

    public String getUserid() {
        return userid;
    }

    /**
     * The ePoints accessors are named getePoints and setePoints, so the lowercase e follows get
     * and set directly.
     */
    public String getePoints() {
        return ePoints;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCcode(String ccode) {
        this.ccode = ccode;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public void setOpcode(String opcode) {
        this.opcode = opcode;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public void setProviderid(String providerid) {
        this.providerid = providerid;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }

    /**
     * this.reqtype refers to the field declared in this class, so a value set here comes back only
     * through this class's getReqtype.
     */
    public void setReqtype(String reqtype) {
        this.reqtype = reqtype;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setePoints(String ePoints) {
        this.ePoints = ePoints;
    }

}
