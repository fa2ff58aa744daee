/*
 * Merchant record filled once through the twelve-argument constructor. The class has no setters,
 * and only the id and the name can be read back.
 */
package com.db.surfing_car_friend.bean;

/**
 * 商家，GetBuyH 返回的一项；由选择商家的对话框列出。
 */
public class Commerce {
	
	private String commerceID;// 商家id
	private String name;// 商家名称
	private String addr;// 地址
	private String tel;// 电话
	private String linkMan;// 联系人
	private String createDate;// 创建时间
	private String remark;// 备注
	private String user_Name;// 会员账号
	private String province;// 省
	private String city;// 市
	private String area;// 区
	private String commerceid1;

	/**
	 * Arguments are assigned in parameter order and all are strings, so swapping two at the call
	 * site still compiles and silently fills the wrong fields.
	 */
	public Commerce(String commerceID, String name, String addr, String tel, String linkMan, String createDate, String remark, String user_Name, String province, String city, String area, String commerceid1) {
		this.commerceID = commerceID;
		this.name = name;
		this.addr = addr;
		this.tel = tel;
		this.linkMan = linkMan;
		this.createDate = createDate;
		this.remark = remark;
		this.user_Name = user_Name;
		this.province = province;
		this.city = city;
		this.area = area;
		this.commerceid1 = commerceid1;
	}

	public String getCommerceID() {
		return commerceID;
	}

	public String getName() {
		return name;
	}

}
