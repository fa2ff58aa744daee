/*
 * Holds four string values, cphm, jszh, sbdm and dabh, each behind a plain getter and setter with
 * no checks, so any value, null included, is stored and returned as given.
 */
package com.db.surfing_car_friend.bean;

public class CarInfoBean {
	
	private String cphm;
	private String jszh;
	private String sbdm;
	private String dabh;
	public String getCphm() {
		return cphm;
	}
	public void setCphm(String cphm) {
		this.cphm = cphm;
	}
	public String getJszh() {
		return jszh;
	}
	public void setJszh(String jszh) {
		this.jszh = jszh;
	}
	public String getSbdm() {
		return sbdm;
	}
	public void setSbdm(String sbdm) {
		this.sbdm = sbdm;
	}
	public String getDabh() {
		return dabh;
	}
	public void setDabh(String dabh) {
		this.dabh = dabh;
	}

}
