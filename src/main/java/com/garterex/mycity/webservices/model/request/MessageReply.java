/*
 * Holds the Message, RefID, replyto and UserID strings of a message reply on top of the reqtype
 * from BaseRequest.
 */
package com.garterex.mycity.webservices.model.request;

public class MessageReply extends BaseRequest {
    private String Message,RefID,replyto,UserID;


    public String getMessage() {
        return Message;
    }

    public String getRefID() {
        return RefID;
    }

    public String getReplyto() {
        return replyto;
    }

    public String getUserID() {
        return UserID;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public void setRefID(String refID) {
        RefID = refID;
    }

    /**
     * Here the parameter shares the field's name, so this is needed; without it the assignment
     * would write the parameter to itself and leave the field null.
     */
    public void setReplyto(String replyto) {
        this.replyto = replyto;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }
}
