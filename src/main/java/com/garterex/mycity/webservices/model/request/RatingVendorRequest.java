/*
 * Pairs a vendorid with a rating string; the rating is text, so a value such as "4" is neither
 * parsed nor range-checked.
 */
package com.garterex.mycity.webservices.model.request;

public class RatingVendorRequest extends BaseUserRequest {
    private String rating,vendorid;

    public String getRating() {
        return rating;
    }

    public String getVendorid() {
        return vendorid;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setVendorid(String vendorid) {
        this.vendorid = vendorid;
    }

}
