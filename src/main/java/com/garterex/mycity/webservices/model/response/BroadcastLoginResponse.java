package com.garterex.mycity.webservices.model.response;

/**
 * Login answer holding the URL of the page to open.
 */
public class BroadcastLoginResponse extends Response {

    private String redirect;

    public String getRedirect() {
        return redirect;
    }
}
