/*
 * Gathers the parts of a message to send as strings on top of BaseRequest: the msghead header, the
 * msgdesc body, msgtype, sendto, recipientName, validity, userid and vendorid, plus an isreply
 * marker. Each setter only stores its value and nothing ties the fields together. Whatever values
 * isreply, msgtype and validity are allowed to take is enforced, if at all, by whoever reads the
 * object.
 */
package com.garterex.mycity.webservices.model.request;

public class MsgSendRequest extends BaseRequest {
    /**
     * validity is kept as a String, so a duration or date is neither parsed nor checked here.
     */
    private String isreply,msgdesc,msghead,msgtype,recipientName,sendto,userid,validity,vendorid;

    public String getIsreply() {
        return isreply;
    }

    public String getMsgdesc() {
        return msgdesc;
    }

    public String getMsghead() {
        return msghead;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getSendto() {
        return sendto;
    }

    public String getUserid() {
        return userid;
    }

    public String getValidity() {
        return validity;
    }

    public String getVendorid() {
        return vendorid;
    }

    public void setIsreply(String isreply) {
        this.isreply = isreply;
    }

    public void setMsgdesc(String msgdesc) {
        this.msgdesc = msgdesc;
    }

    public void setMsghead(String msghead) {
        this.msghead = msghead;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public void setSendto(String sendto) {
        this.sendto = sendto;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public void setVendorid(String vendorid) {
        this.vendorid = vendorid;
    }
}
