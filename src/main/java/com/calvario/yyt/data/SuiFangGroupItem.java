/*
 * Serializable bean for one group entry, holding ids, names, creator id and name, a delete flag, a
 * message string and a creation time. The time is stored as java.sql.Date but set from a long, so
 * callers pass epoch milliseconds in and get a Date out.
 */
package com.calvario.yyt.data;

import java.io.Serializable;
import java.sql.Date;

public class SuiFangGroupItem implements Serializable {

	String fugid;

	String fugfutid;

	/**
	 * 访视组内容
	 */
	String fugname;

	/**
	 * 访视组名称
	 */
	String fugsname;

	/**
	 * 访视组创建时间
	 */
	Date fugtime;

	/**
	 * 创建人员编号
	 */
	String fuguserid;
	String fugusername;

	/**
	 * 删除标记
	 */
	String fugdelflag;

	public String getFugdelflag() {
		return fugdelflag;
	}

	public void setFugdelflag(String fugdelflag) {
		this.fugdelflag = fugdelflag;
	}

	public String getFugid() {
		return fugid;
	}

	public void setFugid(String fugid) {
		this.fugid = fugid;
	}

	public String getFugfutid() {
		return fugfutid;
	}

	public void setFugfutid(String fugfutid) {
		this.fugfutid = fugfutid;
	}

	public String getFugname() {
		return fugname;
	}

	public void setFugname(String fugname) {
		this.fugname = fugname;
	}

	public String getFugsname() {
		return fugsname;
	}

	public void setFugsname(String fugsname) {
		this.fugsname = fugsname;
	}

	public Date getFugtime() {
		return fugtime;
	}

	/**
	 * Takes epoch milliseconds and wraps them in a new Date. To copy the value to another item,
	 * use setFugtime(other.getFugtime().getTime()). getFugtime returns null until this is called.
	 */
	public void setFugtime(long fugtime) {
		this.fugtime = new Date(fugtime);
	}

	public String getFuguserid() {
		return fuguserid;
	}

	public void setFuguserid(String fuguserid) {
		this.fuguserid = fuguserid;
	}

	public String getFugusername() {
		return fugusername;
	}

	public void setFugusername(String fugusername) {
		this.fugusername = fugusername;
	}

	/**
	 * Declared after the accessors but part of the same bean; the other SuiFang item classes carry
	 * a msg field with the same getter and setter pair.
	 */
	String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
