/*
 * Holds the name of one car model, with a getter and a setter.
 */
package com.db.surfing_car_friend.bean;

public class listview4STypes {
	
	private String name;// 车型名称

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
