/*
 * Serializable holder for one user, with each field behind a plain getter and setter. It keeps an
 * id, account, head portrait, role, remark, name and a type string. It also has three int
 * constants and a public int field for a checked state.
 */
package com.calvario.yyt.data;

import java.io.Serializable;

public class Member implements Serializable {
	private String userid;
	// 账号
	private String uaccount;
	// 头像
	private String uheadportrait;
	// 角色
	private String udrole;
	// 备注
	private String udremark;
	// 姓名
	private String uname;
	private String type;

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUaccount() {
		return uaccount;
	}

	public void setUaccount(String uaccount) {
		this.uaccount = uaccount;
	}

	public String getUheadportrait() {
		return uheadportrait;
	}

	public void setUheadportrait(String uheadportrait) {
		this.uheadportrait = uheadportrait;
	}

	public String getUdrole() {
		return udrole;
	}

	public void setUdrole(String udrole) {
		this.udrole = udrole;
	}

	public String getUdremark() {
		return udremark;
	}

	public void setUdremark(String udremark) {
		this.udremark = udremark;
	}
	
	

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * These constants are ints, so they fit CheckedType rather than the String type field. No code
	 * here ties the two together, and CheckedType starts at 0, equal to TYPE_NOCHECKED.
	 */
	public static final int TYPE_NOCHECKED = 0;
	public static final int TYPE_CHECKED = 1;
	public static final int TYPE_UNCHANGE = 2;

	/**
	 * Public and without accessors, so callers read and write it directly; no method in this class
	 * sets it.
	 */
	public int CheckedType;
}
