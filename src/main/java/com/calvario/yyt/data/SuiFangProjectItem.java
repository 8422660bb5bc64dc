/*
 * Bean for one project with plain getters and setters. It keeps an id, full and short names,
 * source, label, public and share flags, creator id and name, a delete flag, a message and two
 * dates. Both dates are stored as java.sql.Date but set from epoch milliseconds: a value goes in
 * as a long and comes back as a Date.
 */
package com.calvario.yyt.data;

import java.sql.Date;

public class SuiFangProjectItem {

	String fupid;// 访视工程编号
	String fupname;// 访视项目名称
	String fupsname;// 访视项目简称
	String fupsource;// 访视项目来源
	String fuplable;// 访视项目标签
	/**
	 * Named like the topic's time field but commented as this project's creation time. fuptime
	 * below is the modification time, and the two are set by separate setters.
	 */
	Date futtime;// 访视项目创建时间
	String fuppublic;// 访视项目是否公开
	String fupshare;// 访视项目是否共享
	String fupuserid;// 访视项目创建者编号
	String fupusername;// 访视项目创建者姓名
	Date fuptime;// 访视项目修改时间
	String fupdelflag;// 删除标记

	String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getFupdelflag() {
		return fupdelflag;
	}

	public void setFupdelflag(String fupdelflag) {
		this.fupdelflag = fupdelflag;
	}

	public String getFupid() {
		return fupid;
	}

	public void setFupid(String fupid) {
		this.fupid = fupid;
	}

	public String getFupname() {
		return fupname;
	}

	public void setFupname(String fupname) {
		this.fupname = fupname;
	}

	public String getFupsname() {
		return fupsname;
	}

	public void setFupsname(String fupsname) {
		this.fupsname = fupsname;
	}

	public String getFupsource() {
		return fupsource;
	}

	public void setFupsource(String fupsource) {
		this.fupsource = fupsource;
	}

	public String getFuplable() {
		return fuplable;
	}

	public void setFuplable(String fuplable) {
		this.fuplable = fuplable;
	}

	public Date getFuttime() {
		return futtime;
	}

	/**
	 * Each call makes a new Date from the milliseconds. getFuttime returns null until this has
	 * been called once, and the same holds for fuptime with its own setter.
	 */
	public void setFuttime(long futtime) {
		this.futtime = new Date(futtime);
	}

	public String getFuppublic() {
		return fuppublic;
	}

	public void setFuppublic(String fuppublic) {
		this.fuppublic = fuppublic;
	}

	public String getFupshare() {
		return fupshare;
	}

	public void setFupshare(String fupshare) {
		this.fupshare = fupshare;
	}

	public String getFupuserid() {
		return fupuserid;
	}

	public void setFupuserid(String fupuserid) {
		this.fupuserid = fupuserid;
	}

	public String getFupusername() {
		return fupusername;
	}

	public void setFupusername(String fupusername) {
		this.fupusername = fupusername;
	}

	public Date getFuptime() {
		return fuptime;
	}

	public void setFuptime(long fuptime) {
		this.fuptime = new Date(fuptime);
	}

}
