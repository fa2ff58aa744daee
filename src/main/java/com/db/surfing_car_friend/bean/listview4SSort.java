/*
 * Holds a brand's id, sort letters and name. SortAdapter upper-cases the first character of the
 * sort letters to group brands, so that string must be non-empty.
 */
package com.db.surfing_car_friend.bean;

public class listview4SSort {
	
	private String ID;// 品牌id
	private String sortLetters;// 首字母
	private String name;// 品牌名称

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
