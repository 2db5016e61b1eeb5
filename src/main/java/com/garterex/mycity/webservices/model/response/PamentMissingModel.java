/*
 * Plain holder of seven string fields, each with a getter and setter, built on Response so it also
 * carries whatever Response declares. Every value stays a raw string: nothing here parses, formats
 * or validates it, and an unset field reads as null. Instances appear as the elements of the list
 * in PamentMissingResponseModel.
 */
package com.garterex.mycity.webservices.model.response;

public class PamentMissingModel extends Response {

    private String trnid;
    private String store;
    private String ticketid;
    private String ticketdate;
    private String ticketstatus;
    /**
     * A String, so callers that need arithmetic must parse it themselves and handle null or
     * non-numeric text.
     */
    private String trnamount;
    private String trndetails;

    public String getTrnid() {
        return trnid;
    }

    public void setTrnid(String trnid) {
        this.trnid = trnid;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getTicketid() {
        return ticketid;
    }

    public void setTicketid(String ticketid) {
        this.ticketid = ticketid;
    }

    public String getTicketdate() {
        return ticketdate;
    }

    public void setTicketdate(String ticketdate) {
        this.ticketdate = ticketdate;
    }

    public String getTicketstatus() {
        return ticketstatus;
    }

    public void setTicketstatus(String ticketstatus) {
        this.ticketstatus = ticketstatus;
    }

    public String getTrnamount() {
        return trnamount;
    }

    public void setTrnamount(String trnamount) {
        this.trnamount = trnamount;
    }

    public String getTrndetails() {
        return trndetails;
    }

    public void setTrndetails(String trndetails) {
        this.trndetails = trndetails;
    }
}
