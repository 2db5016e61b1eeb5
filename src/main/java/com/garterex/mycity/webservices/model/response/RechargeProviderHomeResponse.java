/*
 * Extends Response with four separate lists that share the element type
 * RechargeProviderHomeListResponse. Each list is independent and null until its setter runs, and
 * each getter hands back the stored list object itself.
 */
package com.garterex.mycity.webservices.model.response;

import java.util.ArrayList;

public class RechargeProviderHomeResponse extends Response {

    /**
     * The field names start with an upper-case letter. So the setters for this field, Postpaid and
     * BillPayment can assign without this, because their lower-case parameter names differ.
     */
    private ArrayList<RechargeProviderHomeListResponse> Prepaid;
    private ArrayList<RechargeProviderHomeListResponse> Postpaid;
    private ArrayList<RechargeProviderHomeListResponse> DTH;
    private ArrayList<RechargeProviderHomeListResponse> BillPayment;

    public ArrayList<RechargeProviderHomeListResponse> getPrepaid() {
        return Prepaid;
    }

    public void setPrepaid(final ArrayList<RechargeProviderHomeListResponse> prepaid) {
        Prepaid = prepaid;
    }

    public ArrayList<RechargeProviderHomeListResponse> getPostpaid() {
        return Postpaid;
    }

    public void setPostpaid(final ArrayList<RechargeProviderHomeListResponse> postpaid) {
        Postpaid = postpaid;
    }

    public ArrayList<RechargeProviderHomeListResponse> getDTH() {
        return DTH;
    }

    /**
     * Here the parameter has the same name as the field, so this is required. Without it the
     * assignment would only write the parameter.
     */
    public void setDTH(final ArrayList<RechargeProviderHomeListResponse> DTH) {
        this.DTH = DTH;
    }

    public ArrayList<RechargeProviderHomeListResponse> getBillPayment() {
        return BillPayment;
    }

    public void setBillPayment(final ArrayList<RechargeProviderHomeListResponse> billPayment) {
        BillPayment = billPayment;
    }
}
