package com.db.surfing_car_friend.bean;

public class Address {
	
	public String id;// "地支ID": 
	public String title;//"支名": "测试支名 44",
	public String remark;//	"支备注": "备注",
    public String express_fee;//地支价格

}
