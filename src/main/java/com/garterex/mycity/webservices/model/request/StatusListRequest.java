package com.garterex.mycity.webservices.model.request;

/**
 * Asks for the user's vendor status list; the same fields as UpdateFCMIdRequest (reqtype, userid, regid).
 */
public class StatusListRequest extends UpdateFCMIdRequest {
}
