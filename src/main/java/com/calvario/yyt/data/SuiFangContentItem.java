/*
 * Serializable bean for one content entry, with plain getters and setters. It keeps an id, name,
 * type, an HTML string, a JSON string and a delete flag, all as strings. Fields are
 * package-private, so classes in this package can set them without the setters.
 */
package com.calvario.yyt.data;

import java.io.Serializable;

public class SuiFangContentItem implements Serializable {
	String fucid;
	String fucname;
	String fuctype;
	String fuchtml;
	String fucdelflag;
	String fucjson;

	public String getFucdelflag() {
		return fucdelflag;
	}

	public void setFucdelflag(String fucdelflag) {
		this.fucdelflag = fucdelflag;
	}

	public String getFucid() {
		return fucid;
	}

	public void setFucid(String fucid) {
		this.fucid = fucid;
	}

	public String getFucname() {
		return fucname;
	}

	public void setFucname(String fucname) {
		this.fucname = fucname;
	}

	public String getFuctype() {
		return fuctype;
	}

	public void setFuctype(String fuctype) {
		this.fuctype = fuctype;
	}

	public String getFuchtml() {
		return fuchtml;
	}

	public void setFuchtml(String fuchtml) {
		this.fuchtml = fuchtml;
	}

	public String getFucjson() {
		return fucjson;
	}

	public void setFucjson(String fucjson) {
		this.fucjson = fucjson;
	}

}
