/*
 * Holds a plate type, plate number and phone for moving a car; the plate type can be set but not
 * read here.
 */
package com.db.surfing_car_friend.bean;

public class MyMoveBean {
	
	private String hpzl;// 号牌种类
	private String cphm;// 车牌号码
	private String phone;// 挪车电话

	public void setHpzl(String hpzl) {
		this.hpzl = hpzl;
	}

	public String getCphm() {
		return cphm;
	}

	public void setCphm(String cphm) {
		this.cphm = cphm;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
