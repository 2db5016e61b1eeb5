/*
 * Adds a single seccode string to the base user request. It is null until setSeccode is called and
 * is returned unchanged.
 */
package com.garterex.mycity.webservices.model.request;

public class ServerSmsRequest extends BaseUserRequest {

    private String seccode;

    public String getSeccode() {
        return seccode;
    }

    public void setSeccode(String seccode) {
        this.seccode = seccode;
    }
}
