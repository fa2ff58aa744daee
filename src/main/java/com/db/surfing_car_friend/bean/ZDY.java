/*
 * Describes one custom field definition as six strings: its code, display label, table, module
 * name, module id and field id. Each has a getter and setter that store and return the value
 * unchanged.
 */
package com.db.surfing_car_friend.bean;

public class ZDY {
	
	private String FieldName;// 字段编号英文: FPRICE3
	private String FileldChina;// 字段编号中文: 胜利价
	private String TableName;// 表名: POSCLASS
	private String TypeName;// 模块名称：通信器材
	private String Typeid;// 模块ID：38
	private String FieldID;// 自定义字段ID：60
	
	public String getFieldName() {
		return FieldName;
	}
	/**
	 * The setters assign the capitalised fields without this, which works only because each
	 * parameter name starts lower case and so does not shadow its field.
	 */
	public void setFieldName(String fieldName) {
		FieldName = fieldName;
	}
	public String getFileldChina() {
		return FileldChina;
	}
	public void setFileldChina(String fileldChina) {
		FileldChina = fileldChina;
	}
	public String getTableName() {
		return TableName;
	}
	public void setTableName(String tableName) {
		TableName = tableName;
	}
	public String getTypeName() {
		return TypeName;
	}
	public void setTypeName(String typeName) {
		TypeName = typeName;
	}
	public String getTypeid() {
		return Typeid;
	}
	public void setTypeid(String typeid) {
		Typeid = typeid;
	}
	public String getFieldID() {
		return FieldID;
	}
	public void setFieldID(String fieldID) {
		FieldID = fieldID;
	}
	
}
