/*
 * Holds the inputs of a vendor add-or-edit call as plain strings, alongside what BaseUserRequest
 * holds; values go in through setters and come back out through getters. No method checks or
 * converts a value, so every field is null until its setter runs, and any text, empty or not, is
 * kept exactly as given.
 */
package com.garterex.mycity.webservices.model.request;

public class AddEditVendorRequest extends BaseUserRequest {
    /**
     * All ten fields share one String declaration; action is free text, so which operation it
     * selects is decided by whoever reads this object, not here.
     */
    private String action,address,catid,cityid,contactNumber,contactperson,location,regid,vendorid,vendornm;

    public String getAction() {
        return action;
    }

    public String getAddress() {
        return address;
    }

    public String getCatid() {
        return catid;
    }

    public String getCityid() {
        return cityid;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getContactperson() {
        return contactperson;
    }

    public String getLocation() {
        return location;
    }

    public String getRegid() {
        return regid;
    }

    public String getVendorid() {
        return vendorid;
    }

    public String getVendornm() {
        return vendornm;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setContactperson(String contactperson) {
        this.contactperson = contactperson;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }

    public void setVendorid(String vendorid) {
        this.vendorid = vendorid;
    }

    public void setVendornm(String vendornm) {
        this.vendornm = vendornm;
    }
}
