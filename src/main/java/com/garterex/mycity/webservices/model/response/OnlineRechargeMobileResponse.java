package com.garterex.mycity.webservices.model.response;

/**
 * Online payment answer holding the URL of the payment page.
 */
public class OnlineRechargeMobileResponse extends Response {

    private String redirect;

    public String getRedirect() {
        return redirect;
    }
}
