/*
 * Bean for one plan row that links a record, a group and a project by id. It also keeps a start
 * date, a repeat flag, a message and three short-name strings carried next to the ids. The date is
 * set from epoch milliseconds and read back as a java.sql.Date.
 */
package com.calvario.yyt.data;

import java.sql.Date;

public class SuiFangMrPlanItem {
	String furid; // 计划编号

	String furfugid;// 访视组编号
	/**
	 * These short-name fields share names with fields in SuiFangGroupItem, SuiFangProjectItem and
	 * SuiFangIssueItem. Nothing in this class fills them from those objects, so whoever builds the
	 * plan must set them.
	 */
	String fugsname;
	String furmrid;// 病历编号
	String furfupid;// 访视项目编号
	String fupsname;
	Date furdate;// 计划开始时间
	String furisvalid; // 是否再次随访
	String futsname;

	String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getFurid() {
		return furid;
	}

	public void setFurid(String furid) {
		this.furid = furid;
	}

	public String getFurfugid() {
		return furfugid;
	}

	public void setFurfugid(String furfugid) {
		this.furfugid = furfugid;
	}

	public String getFurmrid() {
		return furmrid;
	}

	public void setFurmrid(String furmrid) {
		this.furmrid = furmrid;
	}

	public String getFurfupid() {
		return furfupid;
	}

	public void setFurfupid(String furfupid) {
		this.furfupid = furfupid;
	}

	public Date getFurdate() {
		return furdate;
	}

	/**
	 * Wraps the millisecond value in a new Date; getFurdate returns null until this is called.
	 */
	public void setFurdate(long furdate) {
		this.furdate = new Date(furdate);
	}

	public String getFurisvalid() {
		return furisvalid;
	}

	public void setFurisvalid(String furisvalid) {
		this.furisvalid = furisvalid;
	}

	public String getFutsname() {
		return futsname;
	}

	public void setFutsname(String futsname) {
		this.futsname = futsname;
	}

	public String getFugsname() {
		return fugsname;
	}

	public void setFugsname(String fugsname) {
		this.fugsname = fugsname;
	}

	public String getFupsname() {
		return fupsname;
	}

	public void setFupsname(String fupsname) {
		this.fupsname = fupsname;
	}

}
