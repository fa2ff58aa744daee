/*
 * Holds one car brand's id, name and first letter as strings. The setter parameters start with a
 * lower-case letter so they differ from the upper-case fields.
 */
package com.db.surfing_car_friend.bean;

public class Shop4SCarName_Bean {
	
	private String FID;// 品牌id
	private String FNAME;// 品牌名称
	private String FPY;// 首字母

	public String getFID() {
		return FID;
	}

	public void setFID(String fID) {
		FID = fID;
	}

	public String getFNAME() {
		return FNAME;
	}

	public void setFNAME(String fNAME) {
		FNAME = fNAME;
	}

	public String getFPY() {
		return FPY;
	}

	public void setFPY(String fPY) {
		FPY = fPY;
	}

}
