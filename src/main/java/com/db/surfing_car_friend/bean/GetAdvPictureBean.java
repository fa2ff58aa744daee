/*
 * Mutable holder for one advertisement picture entry, made of its image path, link target and
 * caption, each a string that its getter and setter store and return unchanged.
 */
package com.db.surfing_car_friend.bean;

/** 广告图片列表bean */
public class GetAdvPictureBean {
	
	/** 图片路径 */
	private String FPICTURE;
	/** 图片指向连接 */
	private String FHREF;
	/** 图片说明 */
	private String FTITLE;
	
	public String getFPICTURE() {
		return FPICTURE;
	}
	public void setFPICTURE(String fPICTURE) {
		FPICTURE = fPICTURE;
	}
	public String getFHREF() {
		return FHREF;
	}
	public void setFHREF(String fHREF) {
		FHREF = fHREF;
	}
	public String getFTITLE() {
		return FTITLE;
	}
	public void setFTITLE(String fTITLE) {
		FTITLE = fTITLE;
	}

}
