/*
 * Adds a list of plain strings to the inherited Response members; the list is null until
 * setMissingcblist runs, and the getter returns that same list.
 */
package com.garterex.mycity.webservices.model.response;

import java.util.ArrayList;

public class GetMissingCashbackResponse extends Response {

    private ArrayList<String> missingcblist;

    /**
     * @return the missingcblist
     */
    public ArrayList<String> getMissingcblist() {
        return missingcblist;
    }

    /**
     * @param missingcblist the missingcblist to set
     */
    public void setMissingcblist(ArrayList<String> missingcblist) {
        this.missingcblist = missingcblist;
    }


}
