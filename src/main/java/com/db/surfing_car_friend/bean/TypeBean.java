/*
 * Serializable holder of one listed entry, such as a bank, with name, phone, address, summary,
 * picture, trade, row number and coordinates, all stored as strings. The trade can be set but not
 * read.
 */
package com.db.surfing_car_friend.bean;

import java.io.Serializable;

public class TypeBean implements Serializable {
	
	/**
	 * Kept fixed so that serialized copies stay readable after compatible field changes;
	 * incompatible changes make reading them back fail.
	 */
	private static final long serialVersionUID = 1L;

	private String name;// 商家名
	private String tel;// 电话
	private String address;// 地址
	private String memo;// 摘要
	private String url;// 图片
	private String rade;// 行业
	private String rn;
	private String gpsx;// 经度
	private String gpsy;// 纬度

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setRade(String rade) {
		this.rade = rade;
	}

	public String getRn() {
		return rn;
	}

	public void setRn(String rn) {
		this.rn = rn;
	}

	public String getGpsx() {
		return gpsx;
	}

	public void setGpsx(String gpsx) {
		this.gpsx = gpsx;
	}

	public String getGpsy() {
		return gpsy;
	}

	public void setGpsy(String gpsy) {
		this.gpsy = gpsy;
	}

}
