/*
 * Extends Response with eight string fields and a list of PamentSummarDetail rows. Nothing here
 * computes the string values or cross-checks them against the list: each holds whatever was set,
 * and an unset one reads as null. The list is stored and returned by reference, so a caller that
 * edits the returned list edits this object's data.
 */
package com.garterex.mycity.webservices.model.response;

import java.util.ArrayList;

public class PamentSmmarResponseModel extends Response {

    /**
     * The eight strings are independent. Setting one never changes another or the summary list.
     */
    private String pending;
    private String requested;
    private String approved;
    private String declined;
    private String cancelled;
    private String paid;
    private String payable;
    private String requestfor;
    /**
     * Null until setSummary runs. For callers that test it, an empty list is a different state
     * from null.
     */
    private ArrayList<PamentSummarDetail> summary;

    public String getPending() {
        return pending;
    }

    public void setPending(final String pending) {
        this.pending = pending;
    }

    public String getRequested() {
        return requested;
    }

    public void setRequested(final String requested) {
        this.requested = requested;
    }

    public String getApproved() {
        return approved;
    }

    public void setApproved(final String approved) {
        this.approved = approved;
    }

    public String getDeclined() {
        return declined;
    }

    public void setDeclined(final String declined) {
        this.declined = declined;
    }

    public String getCancelled() {
        return cancelled;
    }

    public void setCancelled(final String cancelled) {
        this.cancelled = cancelled;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(final String paid) {
        this.paid = paid;
    }

    public String getPayable() {
        return payable;
    }

    public void setPayable(final String payable) {
        this.payable = payable;
    }

    public String getRequestfor() {
        return requestfor;
    }

    public void setRequestfor(final String requestfor) {
        this.requestfor = requestfor;
    }

    public ArrayList<PamentSummarDetail> getSummary() {
        return summary;
    }

    public void setSummary(final ArrayList<PamentSummarDetail> summary) {
        this.summary = summary;
    }
}
