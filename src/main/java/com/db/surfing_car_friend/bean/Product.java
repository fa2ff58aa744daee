package com.db.surfing_car_friend.bean;

public class Product {
	
	/** 商品ID: */
	public String id;
	/** 类别ID: "24"  */
	public String category_id;
	/** 名称: "Test Goods 2"  */
	public String title;
	/** 导购ID: "2" */
	public String point;
	/**  商城价格: "65.00" */
	public String sell_price;
	/** 节约价格 */
	public String Expr1;
	/** 图片: "57"  */
	public String img_url;
	/** 类别: "11" */
	public String category_title;
	/** 摘要: "咨询内容"  */
	public String zhaiyao;
	/** 内容: "详细内容"  */
	public String content;
	public String phonecontent;// 简述

}
