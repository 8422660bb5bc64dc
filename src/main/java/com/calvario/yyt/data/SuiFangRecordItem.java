/*
 * Bean for one record row: a record id, the plan id it belongs to, a questionnaire name and type,
 * a delete flag, a message, a start time and an issue time. Both times are set from epoch
 * milliseconds and returned as java.sql.Date, and they stay null until their setters run.
 */
package com.calvario.yyt.data;

import java.sql.Date;

public class SuiFangRecordItem {

	String fueid; // 记录编号
	/**
	 * Holds a plan id; SuiFangMrPlanItem keeps its own plan id in its furid field.
	 */
	String fuefurid;// 计划编码
	String fucname;// 问卷名称
	String fuedelflag;// 删除标记
	Date fuetime;// 访视开始时间
	Date fuefbtime;// 下发时间
	String fuctype;

	String msg;

	public String getFuctype() {
		return fuctype;
	}

	public void setFuctype(String fuctype) {
		this.fuctype = fuctype;
	}

	public String getFucname() {
		return fucname;
	}

	public void setFucname(String fucname) {
		this.fucname = fucname;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getFueid() {
		return fueid;
	}

	public void setFueid(String fueid) {
		this.fueid = fueid;
	}

	public String getFuefurid() {
		return fuefurid;
	}

	public void setFuefurid(String fuefurid) {
		this.fuefurid = fuefurid;
	}

	public String getFuedelflag() {
		return fuedelflag;
	}

	public void setFuedelflag(String fuedelflag) {
		this.fuedelflag = fuedelflag;
	}

	public Date getFuetime() {
		return fuetime;
	}

	public void setFuetime(long fuetime) {
		this.fuetime = new Date(fuetime);
	}

	public Date getFuefbtime() {
		return fuefbtime;
	}

	/**
	 * Same conversion as setFuetime: the long is wrapped in a new Date, so each call replaces the
	 * stored object rather than changing it.
	 */
	public void setFuefbtime(long fuefbtime) {
		this.fuefbtime = new Date(fuefbtime);
	}
}
