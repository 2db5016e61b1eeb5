/*
 * Adds nothing to Response; it only gives this reply its own type.
 */
package com.garterex.mycity.webservices.model.response;

public class VersionCodeResponse extends Response{

}
