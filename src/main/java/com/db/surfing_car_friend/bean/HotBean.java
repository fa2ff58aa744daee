package com.db.surfing_car_friend.bean;

public class HotBean {
	String FUSERNAME2;// 商家名
	String FTELNO;// 电话
	String FTELADRESS;// 地址
	String FDISCRIPT;// 摘要
	String FPICTURE;// 图片
	String FTRADE;// 行业
	String RN;
	String GPSX;
	String GPSY;
}
