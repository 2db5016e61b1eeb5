/*
 * Pairs a productid with a regid for a redeem call; both are stored as given and stay null until
 * set.
 */
package com.garterex.mycity.webservices.model.request;

public class RedeemNowRequest extends BaseUserRequest {

    private String productid,regid;

    public String getProductid() {
        return productid;
    }

    public String getRegid() {
        return regid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }
}
