package com.garterex.mycity.webservices.model.response;

/**
 * Carries one cashback URL string besides the inherited Response fields.
 */
public class GetStoreUrlResponse extends Response {

    private String cashbackurl;

    /**
     * @return the cashbackurl
     */
    public String getCashbackurl() {
        return cashbackurl;
    }

    /**
     * @param cashbackurl the cashbackurl to set
     */
    public void setCashbackurl(String cashbackurl) {
        this.cashbackurl = cashbackurl;
    }

}
