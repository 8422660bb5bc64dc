/*
 * Serializable bean for a topic that owns a list of SuiFangGroupItem objects. It also keeps an id,
 * names, a delete flag, a public flag, creator details, a message and a creation time. The list is
 * created once and only its contents change. setFuttime takes epoch milliseconds and stores a
 * java.sql.Date.
 */
package com.calvario.yyt.data;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class SuiFangIssueItem implements Serializable {

	/**
	 * getList returns this same instance, so callers that add to or remove from it change the item
	 * directly.
	 */
	List<SuiFangGroupItem> list = new ArrayList<SuiFangGroupItem>();

	public List<SuiFangGroupItem> getList() {
		return list;
	}

	/**
	 * Copies into the existing list by clearing it first, then adding all. Passing the result of
	 * getList() therefore empties it, because clear runs on the same object before addAll reads
	 * it. Passing null clears the list and then throws NullPointerException from addAll.
	 */
	public void setList(List<SuiFangGroupItem> list) {
		this.list.clear();
		this.list.addAll(list);
	}

	
	
	String futid; // 访视主题编号

	String futname; // 访视主题名称

	String futsname; // 访视主题简称

	String futdelflag; // 删除标记

	Date futtime; // 访视主题创建时间

	String futpublic; // 成为公共库标记

	String futuserid; // 创建人员编号

	String futusername;

	String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getFutdelflag() {
		return futdelflag;
	}

	public void setFutdelflag(String futdelflag) {
		this.futdelflag = futdelflag;
	}

	public String getFutid() {
		return futid;
	}

	public void setFutid(String futid) {
		this.futid = futid;
	}

	public String getFutname() {
		return futname;
	}

	public void setFutname(String futname) {
		this.futname = futname;
	}

	public String getFutsname() {
		return futsname;
	}

	public void setFutsname(String futsname) {
		this.futsname = futsname;
	}

	public Date getFuttime() {
		return futtime;
	}

	public void setFuttime(long futtime) {
		this.futtime = new Date(futtime);
	}

	public String getFutpublic() {
		return futpublic;
	}

	public void setFutpublic(String futpublic) {
		this.futpublic = futpublic;
	}

	public String getFutuserid() {
		return futuserid;
	}

	public void setFutuserid(String futuserid) {
		this.futuserid = futuserid;
	}

	public String getFutusername() {
		return futusername;
	}

	public void setFutusername(String futusername) {
		this.futusername = futusername;
	}

}
