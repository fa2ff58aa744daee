/*
 * Holds a city's id and name, which have getters but no setters or constructor.
 */
package com.db.surfing_car_friend.bean;

public class City {
	
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
