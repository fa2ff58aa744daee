/*
 * Holds one merchant name string behind an unchecked getter and setter.
 */
package com.db.surfing_car_friend.bean;

public class Shop4SCarBean {
	
	private String FNAME;// 商家名称

	public String getFNAME() {
		return FNAME;
	}

	public void setFNAME(String fNAME) {
		FNAME = fNAME;
	}

}
