package com.garterex.mycity.webservices.model.response;

/**
 * Plain holder for a city's id, name and the id of its state.
 */
public class City {

    private String cityid;
    private String cityname;
    private String stateid;

    public String getCityid() {
        return cityid;
    }

    public String getCityname() {
        return cityname;
    }

    public String getStateid() {
        return stateid;
    }
}
