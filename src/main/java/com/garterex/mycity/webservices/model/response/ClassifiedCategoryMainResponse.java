/*
 * Wraps a list of ClassifiedClassMaster categories alongside the inherited Response members; the
 * list is null until set, and the getter returns the stored reference.
 */
package com.garterex.mycity.webservices.model.response;

import java.util.ArrayList;

public class ClassifiedCategoryMainResponse extends Response {
    private ArrayList<ClassifiedClassMaster> classmaster;


    /**
     * @return the classmaster
     */
    public ArrayList<ClassifiedClassMaster> getClassmaster() {
        return classmaster;
    }

    /**
     * @param classmaster the classmaster to set
     */
    public void setClassmaster(ArrayList<ClassifiedClassMaster> classmaster) {
        this.classmaster = classmaster;
    }


}
