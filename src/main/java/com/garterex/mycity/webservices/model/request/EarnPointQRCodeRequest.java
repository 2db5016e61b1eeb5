/*
 * Holds the qrcode text together with imei and regid strings for an earn-point QR call; none of
 * them is checked or trimmed, so the code string is kept exactly as set.
 */
package com.garterex.mycity.webservices.model.request;

public class EarnPointQRCodeRequest extends BaseUserRequest {
    private String imei,qrcode,regid;

    public String getImei() {
        return imei;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getRegid() {
        return regid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }
}
