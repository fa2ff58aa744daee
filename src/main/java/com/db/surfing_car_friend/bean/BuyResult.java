package com.db.surfing_car_friend.bean;

public class BuyResult {
	
	public String orderid;// 订单号
	public String IsSuccess;// 购买是否成功
	public String msg;// 返回提示语

}
