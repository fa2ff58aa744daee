/*
 * Holds one inspection booking as strings: plate number, booking date, station name and phone. The
 * phone can be set but has no getter here.
 */
package com.db.surfing_car_friend.bean;

public class CheckBean {
	
	private String cp;// 车牌号
	private String date;// 预约检测日期
	private String name;// 检测站名称
	private String phone;// 联系电话

	public String getCp() {
		return cp;
	}

	public void setCp(String cp) {
		this.cp = cp;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
