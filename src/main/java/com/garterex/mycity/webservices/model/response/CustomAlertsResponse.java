/*
 * Plain holder for three strings, ismarketupdate, isnews and response, set and read through
 * getters and setters. Unlike the Response subclasses, it declares its own response field.
 */
package com.garterex.mycity.webservices.model.response;

public class CustomAlertsResponse {

    private String ismarketupdate;
    private String isnews;
    private String response;

    public String getIsmarketupdate() {
        return ismarketupdate;
    }

    public String getIsnews() {
        return isnews;
    }

    public String getResponse() {
        return response;
    }

    public void setIsmarketupdate(String ismarketupdate) {
        this.ismarketupdate = ismarketupdate;
    }

    public void setIsnews(String isnews) {
        this.isnews = isnews;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
