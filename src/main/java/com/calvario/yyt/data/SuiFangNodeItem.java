/*
 * Bean for one node that joins a project id and a content id. It also keeps a questionnaire name,
 * an int score, a calculation-type string, an interval string, a delete flag and a message, each
 * with a plain getter and setter.
 */
package com.calvario.yyt.data;

public class SuiFangNodeItem {
	String funid; // 节点编号
	String fucname; // 问卷名称
	String funfupid;// 访视工程
	String funfucid;// 访视内容
	/**
	 * The only numeric field. It defaults to 0 when never set, which cannot be told apart from a
	 * real score of 0.
	 */
	int funscore;// 问卷分数
	String funtype;// 问卷计算方式
	/**
	 * Kept as text, so any caller that needs a number has to parse it and handle a null or
	 * non-numeric value.
	 */
	String funinterval;// 访视间隔
	String fundelflag;// 删除标记

	String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getFundelflag() {
		return fundelflag;
	}

	public void setFundelflag(String fundelflag) {
		this.fundelflag = fundelflag;
	}

	public String getFunid() {
		return funid;
	}

	public void setFunid(String funid) {
		this.funid = funid;
	}

	public String getFucname() {
		return fucname;
	}

	public void setFucname(String fucname) {
		this.fucname = fucname;
	}

	public String getFunfupid() {
		return funfupid;
	}

	public void setFunfupid(String funfupid) {
		this.funfupid = funfupid;
	}

	public String getFuninterval() {
		return funinterval;
	}

	public void setFuninterval(String funinterval) {
		this.funinterval = funinterval;
	}

	public String getFuntype() {
		return funtype;
	}

	public void setFuntype(String funtype) {
		this.funtype = funtype;
	}

	public int getFunscore() {
		return funscore;
	}

	public void setFunscore(int funscore) {
		this.funscore = funscore;
	}

	public String getFunfucid() {
		return funfucid;
	}

	public void setFunfucid(String funfucid) {
		this.funfucid = funfucid;
	}

}
