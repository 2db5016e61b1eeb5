/*
 * Holds the details of a missing-cashback ticket as strings, alongside what BaseUserRequest holds:
 * the store, the ticket's id, date and status, and the transaction's id, amount and details. Dates
 * and amounts stay text, so nothing here checks a format or parses a number.
 */
package com.garterex.mycity.webservices.model.request;

public class GetMissingCashbackDetail extends BaseUserRequest {
    private String store,ticketdate,ticketid,ticketstatus,trnamount,trndetails,trnid;
    private String contactNumber;

    public String getStore() {
        return store;
    }

    public String getTicketdate() {
        return ticketdate;
    }

    public String getTicketid() {
        return ticketid;
    }

    public String getTicketstatus() {
        return ticketstatus;
    }

    /**
     * trnamount is a String, so an amount such as "150.50" is kept exactly as entered, with no
     * rounding or parsing.
     */
    public String getTrnamount() {
        return trnamount;
    }

    public String getTrndetails() {
        return trndetails;
    }

    public String getTrnid() {
        return trnid;
    }


    public void setStore(String store) {
        this.store = store;
    }

    public void setTicketdate(String ticketdate) {
        this.ticketdate = ticketdate;
    }

    public void setTicketid(String ticketid) {
        this.ticketid = ticketid;
    }

    public void setTicketstatus(String ticketstatus) {
        this.ticketstatus = ticketstatus;
    }

    public void setTrnamount(String trnamount) {
        this.trnamount = trnamount;
    }

    public void setTrndetails(String trndetails) {
        this.trndetails = trndetails;
    }

    public void setTrnid(String trnid) {
        this.trnid = trnid;
    }
}
