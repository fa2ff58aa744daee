/*
 * Plain holder of a category's id and title, both strings, read and set through getters and
 * setters.
 */
package com.db.surfing_car_friend.bean;

public class Category {
	
	private String id;// 分类id
	private String title;// 分类名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
