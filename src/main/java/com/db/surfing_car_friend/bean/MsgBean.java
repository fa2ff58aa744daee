/*
 * Holds one message as strings. Every field can be set, but only the content and the time can be
 * read back through getters.
 */
package com.db.surfing_car_friend.bean;

public class MsgBean {
	
	private String rn;
	private String fid;
	private String ftel;// 手机号
	private String fcontent;// 消息内容
	private String fflag;
	private String fdate;// 消息时间
	private String ftype;
	/**
	 * The read flag is a string, not a boolean, so any check on it must compare text.
	 */
	private String fisread;// 是否已读

	public void setRn(String rn) {
		this.rn = rn;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setFtel(String ftel) {
		this.ftel = ftel;
	}

	public String getFcontent() {
		return fcontent;
	}

	public void setFcontent(String fcontent) {
		this.fcontent = fcontent;
	}

	public void setFflag(String fflag) {
		this.fflag = fflag;
	}

	public String getFdate() {
		return fdate;
	}

	public void setFdate(String fdate) {
		this.fdate = fdate;
	}

	public void setFtype(String ftype) {
		this.ftype = ftype;
	}

	public void setFisread(String fisread) {
		this.fisread = fisread;
	}

}
