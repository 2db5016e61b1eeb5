/*
 * Pairs a menuid with a regno string for a menu URL call; both stay null until set and come back
 * exactly as stored.
 */
package com.garterex.mycity.webservices.model.request;

public class MenuUrlRequest extends BaseUserRequest {

    private String menuid,regno;

    public String getMenuid() {
        return menuid;
    }

    public String getRegno() {
        return regno;
    }

    public void setMenuid(String menuid) {
        this.menuid = menuid;
    }

    public void setRegno(String regno) {
        this.regno = regno;
    }
}
