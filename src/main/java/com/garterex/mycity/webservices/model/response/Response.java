package com.garterex.mycity.webservices.model.response;

/**
 * Base of the server's answers: the status text in "response" ("OK" on success).
 */
public class Response {

    private String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
