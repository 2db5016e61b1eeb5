package com.garterex.mycity.webservices.model.response;

/**
 * One app store entry in the list held by AppListMyAccount. It also inherits the shared fields of
 * Response.
 */
public class AppListMyAccDetail extends Response {
    private String appstore;
    private String appstoreid;


    /**
     * @return the appstore
     */
    public String getAppstore() {
        return appstore;
    }

    /**
     * @return the appstoreid
     */
    public String getAppstoreid() {
        return appstoreid;
    }

    /**
     * @param appstore the appstore to set
     */
    public void setAppstore(String appstore) {
        this.appstore = appstore;
    }

    /**
     * @param appstoreid the appstoreid to set
     */
    public void setAppstoreid(String appstoreid) {
        this.appstoreid = appstoreid;
    }


}
