/*
 * Shared preference keys, intent keys and integer screen codes used across the app, plus the base
 * URLs of the two web services that method names are appended to.
 */
package com.db.surfing_car_friend.common;

public class Constance {
	
	public static final String SHAREPRF = "sharePrf";
	public static final String FIRST = "first";
	public static final String PHONE = "phone";
	public static final String PHONE_BOOKING_SUCCESS = "booking";
	public static final String PHONE_ORDER_SUCCESS = "order";
	public static final String PHONE_FILE = "phone_file";
	public static final String IS_LOGIN = "is_login";
	public static final String ACTION = "action";

	public static final String JDC = "jdc";
	public static final String JSZ = "JSZ";
	/**
	 * The codes 1 to 5 here are distinct from each other, but WELCOM_LINK and CAR_SERVER below
	 * reuse 2 and 3, so a switch that mixes both groups cannot tell them apart.
	 */
	public static final int JIA_SHI_ZHENG = 1;
	public static final int XING_SHI_ZHENG = 2;
	public static final int CHE_PAI = 3;
	public static final int MY_FRAGMENT = 4;
	/** 从别的fragment跳转过来 */
	public static final int OTHER_FRAGMENT = 5;
	/** 欢迎页 */
	public static final int WELCOM_LINK = 2;
	
	public static final int CAR_SERVER = 3;
	
	// 商城;商务,会员接口(cms)
	public static final String SHOP_URL = "http://shop.service.example/InterFace/IDTcms.asmx/";
	
	/**
	 * Ends in a slash so a service method name is appended directly, for example CAR_URL plus
	 * TelBook as in BankFragment.
	 */
	public static final String CAR_URL = "http://car.service.example/CarInterface/InterfaceByCar.asmx/";

}
