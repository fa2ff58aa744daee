package com.db.surfing_car_friend.bean;

public class PayWayBean {
	
	/** 支付ID */
	public String id;
	/** 支付名称 */
	public String title;
	/** 备注 */
	public String remark;
	/** 图片 */
	public String img_url;
	/** 手续费 */
	public String poundage_amount;

}
