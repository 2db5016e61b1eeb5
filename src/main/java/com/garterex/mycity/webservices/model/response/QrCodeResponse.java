/*
 * Holds two independent strings with getters and setters. Unlike most classes here it does not
 * extend Response, so it carries only these two fields.
 */
package com.garterex.mycity.webservices.model.response;

public class QrCodeResponse {

    private String response;
    private String string;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }
}
