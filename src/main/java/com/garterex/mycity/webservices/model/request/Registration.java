/*
 * Holds the fields of a registration request as plain strings, with one getter and one setter per
 * field. Nothing is checked or converted, so each value reads back exactly as it was set, and each
 * field stays null until its setter is called. It extends BaseUserRequest, so an instance also
 * carries whatever that base type declares alongside these fields.
 */
package com.garterex.mycity.webservices.model.request;

public class Registration extends BaseUserRequest {

	/**
	 * The first and last names are stored separately, and nothing here joins, trims or compares
	 * them.
	 */
	private String firstname;
	private String lastname;
	private String regno;
	/**
	 * The password is kept in a String field as given and is returned unchanged by getPassword.
	 * This class does no hashing or masking.
	 */
	private String password;
	private String address;
	private String cityid;
	private String stateid;
	/**
	 * ccode and vcode are separate strings. Setting one never touches the other.
	 */
	private String ccode;
	private String vcode;
	private String hostaddr;
	private String prefix;
	private String referralCode;
    /**
     * The three device fields (imei, macaddress, deviceid) are independent. Any of them may be
     * null while the others are set.
     */
    private String imei;
    private String macaddress;
    private String deviceid;

    public String getAddress() {
		return address;
	}

	public String getCcode() {
		return ccode;
	}

	public String getCityid() {
		return cityid;
	}

    public String getDeviceid() {
        return deviceid;
    }

    public String getFirstname() {
		return firstname;
	}
	
	public String getHostaddr() {
		return hostaddr;
	}

    public String getImei() {
        return imei;
    }

    public String getLastname() {
		return lastname;
	}

    public String getMacaddress() {
        return macaddress;
    }

    public String getPassword() {
		return password;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getReferralCode() {
		return referralCode;
	}

	public String getRegno() {
		return regno;
	}

	public String getStateid() {
		return stateid;
	}

	public String getVcode() {
		return vcode;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCcode(String ccode) {
		this.ccode = ccode;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	
	public void setHostaddr(String hostaddr) {
		this.hostaddr = hostaddr;
	}

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLastname(String lastname) {
		this.lastname = lastname;
	}

    public void setMacaddress(String macaddress) {
        this.macaddress = macaddress;
    }

    public void setPassword(String password) {
		this.password = password;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setReferralCode(String referralCode) {
		this.referralCode = referralCode;
	}

	public void setRegno(String regno) {
		this.regno = regno;
	}

	public void setStateid(String stateid) {
		this.stateid = stateid;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}



}
