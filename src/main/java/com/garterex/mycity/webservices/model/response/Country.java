package com.garterex.mycity.webservices.model.response;

/**
 * Plain holder for a country's id, name and code. All three are Strings that stay null until set,
 * with no parsing or checking here.
 */
public class Country {
    /**
     * The Country id.
     */
    private String countryid;
    /**
     * The Country name.
     */
    private String countryname;
    /**
     * The Country code.
     */
    private String countrycode;


    /**
     * Gets country id.
     *
     * @return the country id
     */
    public String getCountryid() {
        return countryid;
    }

    /**
     * Gets country name.
     *
     * @return the country name
     */
    public String getCountryname() {
        return countryname;
    }

    /**
     * Gets country code.
     *
     * @return the country code
     */
    public String getCountrycode() {
        return countrycode;
    }

    /**
     * Sets country id.
     *
     * @param countryid the country id
     */
    public void setCountryid(String countryid) {
        this.countryid = countryid;
    }

    /**
     * Sets country name.
     *
     * @param countryname the country name
     */
    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }

    /**
     * Sets country code.
     *
     * @param countrycode the country code
     */
    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }

}
