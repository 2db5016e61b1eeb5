package com.garterex.mycity.webservices.model.response;

/**
 * Online payment answer; like BroadcastLoginResponse (both answer a "login" request) its redirect
 * is the URL of the page to open, here the payment page.
 */
public class OnlineRechargeMobileResponse extends BroadcastLoginResponse {
}
