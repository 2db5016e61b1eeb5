/*
 * Holds UserID and MsgID strings on top of the reqtype from BaseRequest.
 */
package com.garterex.mycity.webservices.model.request;

public class EarnPointDeduct extends BaseRequest {
    private  String UserID,MsgID;
    public String getMsgID() {
        return MsgID;
    }

    public String getUserID() {
        return UserID;
    }

    /**
     * The parameter differs from the field only in case, so the bare assignment reaches the field
     * without this.
     */
    public void setMsgID(String msgID) {
        MsgID = msgID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }
}
