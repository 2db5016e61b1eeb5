/*
 * Carries a list of AppListMyAccDetail entries on top of the inherited Response members; the list
 * is null until setAppstorelist runs, and the getter returns that same list.
 */
package com.garterex.mycity.webservices.model.response;

import java.util.ArrayList;

public class AppListMyAccount extends Response {
    private ArrayList<AppListMyAccDetail> appstorelist;


    /**
     * @return the appstorelist
     */
    public ArrayList<AppListMyAccDetail> getAppstorelist() {
        return appstorelist;
    }

    /**
     * @param appstorelist the appstorelist to set
     */
    public void setAppstorelist(ArrayList<AppListMyAccDetail> appstorelist) {
        this.appstorelist = appstorelist;
    }

}
