package com.garterex.mycity.system.db.model;

import com.garterex.mycity.webservices.model.request.Registration;

/**
 * Extends the registration request with readable city, state and country names, so one object
 * carries both the inherited request fields and these three names.
 */
public class UserRegistrationModel extends Registration {

	private String cityname;

	private String countryName;

	private String stateName;

	public String getCityname() {
		return cityname;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getStateName() {
		return stateName;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

}
