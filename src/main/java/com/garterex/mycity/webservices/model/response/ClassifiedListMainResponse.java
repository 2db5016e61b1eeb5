/*
 * Wraps a list of Classifieds alongside the inherited Response members; the list is null until
 * setClassified runs, and the getter returns it directly.
 */
package com.garterex.mycity.webservices.model.response;

import java.util.ArrayList;

public class ClassifiedListMainResponse extends Response {
    private ArrayList<Classifieds> classified;


    /**
     * @return the classified
     */
    public ArrayList<Classifieds> getClassified() {
        return classified;
    }

    /**
     * @param classified the classified to set
     */
    public void setClassified(ArrayList<Classifieds> classified) {
        this.classified = classified;
    }


}
