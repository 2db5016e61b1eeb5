package com.garterex.mycity.webservices.model.response;

/**
 * Plain holder for a state's id and name.
 */
public class State {

    private String stateid;
    private String statename;

    public String getStateid() {
        return stateid;
    }

    public String getStatename() {
        return statename;
    }

    public void setStatename(String statename) {
        this.statename = statename;
    }
}
