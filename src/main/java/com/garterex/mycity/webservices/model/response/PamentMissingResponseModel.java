/*
 * Extends Response with one list of PamentMissingModel entries. The getter returns the stored list
 * itself, so a caller's changes affect this object, and the list is null until set.
 */
package com.garterex.mycity.webservices.model.response;

import java.util.ArrayList;

public class PamentMissingResponseModel extends Response {

    private ArrayList<PamentMissingModel> missingcblist;

    public ArrayList<PamentMissingModel> getMissingcblist() {
        return missingcblist;
    }

    public void setMissingcblist(final ArrayList<PamentMissingModel> missingcblist) {
        this.missingcblist = missingcblist;
    }
}
