/*
 * Holds a friendno string and an int refersection for a refer-a-friend call.
 */
package com.garterex.mycity.webservices.model.request;

public class EarnReferFriendRequest extends BaseUserRequest {
    private String friendno;
    /**
     * As a primitive int, refersection is 0 rather than null when never set, so an unset value
     * looks the same as an explicit 0.
     */
    private int refersection;

    public String getFriendno() {
        return friendno;
    }

    public int getRefersection() {
        return refersection;
    }

    public void setFriendno(String friendno) {
        this.friendno = friendno;
    }

    public void setRefersection(int refersection) {
        this.refersection = refersection;
    }
}
