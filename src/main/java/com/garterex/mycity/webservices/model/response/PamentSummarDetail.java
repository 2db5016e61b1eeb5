/*
 * Plain holder of eight string fields with getters and setters, used as the element type of the
 * summary list in PamentSmmarResponseModel. It extends only Object and implements no interfaces.
 * So it carries no Response fields and cannot be parceled directly. Every value is kept exactly as
 * set, with no parsing even where a field might hold a number or a date.
 */
package com.garterex.mycity.webservices.model.response;

public class PamentSummarDetail {

    private String storeid;
    private String store;
    private String dateon;
    private String tagline;
    /**
     * Stored as text like the other fields. Converting it to a number is left to the caller, who
     * must also cope with null.
     */
    private String cashback;
    private String storelogo;
    private String shopamount;
    private String status;

    public String getStoreid() {
        return storeid;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getDateon() {
        return dateon;
    }

    public void setDateon(String dateon) {
        this.dateon = dateon;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getCashback() {
        return cashback;
    }

    public void setCashback(String cashback) {
        this.cashback = cashback;
    }

    public String getStorelogo() {
        return storelogo;
    }

    public void setStorelogo(String storelogo) {
        this.storelogo = storelogo;
    }

    public String getShopamount() {
        return shopamount;
    }

    public void setShopamount(String shopamount) {
        this.shopamount = shopamount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
