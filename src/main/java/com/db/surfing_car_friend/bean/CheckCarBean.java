/*
 * Data holder for one inspection station, with every field a string, including both coordinates;
 * linkMan can only be set.
 */
package com.db.surfing_car_friend.bean;

public class CheckCarBean {
	
	private String id;// 检测站id
	private String name;// 名称
	private String tel;// 电话
	private String address;// 地址
	private String memo;// 图片地址
	private String times;// 服务时间
	private String linkMan;// 联系人
	/**
	 * The coordinates stay as text, so a caller must parse them before using them for a map or a
	 * distance. A malformed value fails at that parse, not here.
	 */
	private String GPSX;// 经度
	private String GPSY;// 纬度

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getGPSX() {
		return GPSX;
	}

	/**
	 * The parameter starts with a lower-case letter so the assignment reaches the upper-case field
	 * without this.
	 */
	public void setGPSX(String gPSX) {
		GPSX = gPSX;
	}

	public String getGPSY() {
		return GPSY;
	}

	public void setGPSY(String gPSY) {
		GPSY = gPSY;
	}

}
