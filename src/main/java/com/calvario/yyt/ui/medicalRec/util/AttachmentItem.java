/*
 * Holds one attachment record as a serializable bean: string identifiers, type, abstract and
 * storage path, a recording time, two image lists and a string attribute map. Callers fill it
 * through setters. The two add methods append to whichever lists are currently held, and
 * getAttribut turns missing values into empty strings.
 */
package com.calvario.yyt.ui.medicalRec.util;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentItem implements Serializable {

	// 附件实体类
	String maid;
	String mrid;
	// 附件类型
	String matype;
	// 附件摘要
	String maabstract;
	// 附件存储路径
	String maurl;
	/**
	 * Starts as null, so addImgsList needs a list from setImgs first.
	 */
	List<String> imgs;
	Date marecordtime;

	public List<String> getImgs() {
		return imgs;
	}
	public void setImgs(List<String> imgs) {
		this.imgs = imgs;
	}

	public void  addImgsList(List<String> imgsstr){
		imgs.addAll(imgsstr);
	}


	public String getMaid() {
		return maid;
	}
	public void setMaid(String maid) {
		this.maid = maid;
	}
	public String getMrid() {
		return mrid;
	}
	public void setMrid(String mrid) {
		this.mrid = mrid;
	}
	public String getMatype() {
		return matype;
	}
	public void setMatype(String matype) {
		this.matype = matype;
	}
	public String getMaabstract() {
		return maabstract;
	}
	public void setMaabstract(String maabstract) {
		this.maabstract = maabstract;
	}
	public String getMaurl() {
		return maurl;
	}
	public void setMaurl(String maurl) {
		this.maurl = maurl;
	}
	public Date getMarecordtime() {
		return marecordtime;
	}
	/**
	 * Takes epoch milliseconds and wraps them in a java.sql.Date, so the getter returns a Date
	 * while the setter takes a long.
	 */
	public void setMarecordtime(long marecordtime) {
		this.marecordtime = new Date(marecordtime);
	}

	String marecordid;
	String marecordman;

	public String getMarecordid() {
		return marecordid;
	}
	public void setMarecordid(String marecordid) {
		this.marecordid = marecordid;
	}
	public String getMarecordman() {
		return marecordman;
	}
	public void setMarecordman(String marecordman) {
		this.marecordman = marecordman;
	}

	/**
	 * Starts as an empty ArrayList, so addPhotoList works without setList; getList returns this
	 * same list, not a copy.
	 */
	private List<ImageItem> list = new ArrayList<ImageItem>();
	private Map<String, String> mAttributsMap = new HashMap<String, String>();

	public List<ImageItem> getList() {
		return list;
	}
	public void setList(List<ImageItem> list) {
		this.list = list;
	}
	public void addPhotoList(List<ImageItem> photos){
		list.addAll(photos);
	}

	public Map<String, String> getAttributs() {
		return mAttributsMap;
	}

	public void setAttribut(String mark, String value) {
		mAttributsMap.put(mark, value);
	}

	/**
	 * A missing key and the literal string "null" both give "", so callers never receive null;
	 * e.g. after setAttribut("a", "null"), getAttribut("a") returns "".
	 */
	public String getAttribut(String mark) {
		String value = mAttributsMap.get(mark);
		if (value == null || value.equals("null")) {
			value = "";
		}
		return value;
	}
}
