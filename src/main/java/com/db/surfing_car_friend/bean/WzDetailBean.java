/*
 * Carries the details of one traffic violation entry as plain string fields, with getters and
 * setters that store and return values unchanged. Implementing Serializable lets a whole instance
 * be put into an Intent or Bundle and rebuilt on the other side. Every field is a String, so no
 * custom serialization code is needed.
 */
package com.db.surfing_car_friend.bean;

import java.io.Serializable;

public class WzDetailBean implements Serializable{

	/**
	 * Explicit serialization version: keeping it fixed lets data written before a compatible field
	 * change still load, while changing it makes such data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private String wzrs;// 违章人数,
	private String jszh;// 驾驶证号,
	private String wfsj;// 违法时间,
	private String wfdz;// 违法地址,
	/**
	 * Money and point values are kept as text, so any arithmetic on fkje or wfjfs must parse them
	 * first and handle non-numeric input.
	 */
	private String fkje;// 罚款金额,
	private String wfjfs;// 违法记分数,
	private String wfxw;// 违法行为，
	private String fkje_dut;// "罚款金额金额大写,
	private String wfjsf_dut;// 违法记分数大写,
	private String jkbj;// 缴款标记;

	public String getWzrs() {
		return wzrs;
	}

	public void setWzrs(String wzrs) {
		this.wzrs = wzrs;
	}

	public String getJszh() {
		return jszh;
	}

	public void setJszh(String jszh) {
		this.jszh = jszh;
	}

	public String getWfsj() {
		return wfsj;
	}

	public void setWfsj(String wfsj) {
		this.wfsj = wfsj;
	}

	public String getWfdz() {
		return wfdz;
	}

	public void setWfdz(String wfdz) {
		this.wfdz = wfdz;
	}

	public String getFkje() {
		return fkje;
	}

	public void setFkje(String fkje) {
		this.fkje = fkje;
	}

	public String getWfjfs() {
		return wfjfs;
	}

	public void setWfjfs(String wfjfs) {
		this.wfjfs = wfjfs;
	}

	public String getWfxw() {
		return wfxw;
	}

	public void setWfxw(String wfxw) {
		this.wfxw = wfxw;
	}

	public String getFkje_dut() {
		return fkje_dut;
	}

	public void setFkje_dut(String fkje_dut) {
		this.fkje_dut = fkje_dut;
	}

	public String getWfjsf_dut() {
		return wfjsf_dut;
	}

	public void setWfjsf_dut(String wfjsf_dut) {
		this.wfjsf_dut = wfjsf_dut;
	}

	public String getJkbj() {
		return jkbj;
	}

	public void setJkbj(String jkbj) {
		this.jkbj = jkbj;
	}
	
}
