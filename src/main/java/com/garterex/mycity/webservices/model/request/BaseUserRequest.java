package com.garterex.mycity.webservices.model.request;

/**
 * A request made on behalf of a user: reqtype plus userid (the user's phone number).
 */
public class BaseUserRequest extends BaseRequest {

    private String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
