package com.garterex.mycity.webservices.model.response;

/**
 * Earn points qr code response
 */
public class EarnPointQrCodeResponse
{
    /**
     * Points are kept as a String, not a number.
     */
    private String epoints;
    /**
     * Holds its own response field, since this class does not extend Response.
     */
    private String response;

    public EarnPointQrCodeResponse() {
    }

    /**
     * @return the epoints
     */
    public String getEpoints() {
        return epoints;
    }

    /**
     * @return the response
     */
    public String getResponse() {
        return response;
    }

    /**
     * @param epoints the epoints to set
     */
    public void setEpoints(String epoints) {
        this.epoints = epoints;
    }

    /**
     * @param response the response to set
     */
    public void setResponse(String response) {
        this.response = response;
    }


}
