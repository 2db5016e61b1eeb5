/*
 * Holds the city, name, storeid and earnby strings used to ask for a store's URL, alongside what
 * BaseUserRequest holds; each is stored as given through its own setter, and any left unset reads
 * back as null.
 */
package com.garterex.mycity.webservices.model.request;

public class GetStoreUrlRequest extends BaseUserRequest {
    private String city,earnby,name,storeid;

    public String getCity() {
        return city;
    }

    public String getEarnby() {
        return earnby;
    }

    public String getName() {
        return name;
    }

    public String getStoreid() {
        return storeid;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEarnby(String earnby) {
        this.earnby = earnby;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }
}
