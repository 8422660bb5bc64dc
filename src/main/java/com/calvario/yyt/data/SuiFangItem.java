/*
 * Plain bean for one row, with a name, gender, age, status, record id, record name, phone and tag,
 * all as strings. All eight are set together through one constructor and changed later through
 * setters. It is not Serializable, unlike the content, group and topic item classes.
 */
package com.calvario.yyt.data;

/**
 * 患者类
 * 
 */
public class SuiFangItem {

	String medicalName;
	String medicalGender;
	String medicalAge;
	String status;

	String mrId;
	String mrName;
	String phone;
	String tag;

	/**
	 * All eight parameters are String, so swapping two arguments still compiles. The order is
	 * name, gender, age, status, record id, record name, phone, tag. Age and gender arrive as text
	 * and are stored unchecked.
	 */
	public SuiFangItem(String medicalName, String medicalGender,
			String medicalAge, String status, String mrId, String mrName,
			String phone, String tag) {
		super();
		this.medicalName = medicalName;
		this.medicalGender = medicalGender;
		this.medicalAge = medicalAge;
		this.status = status;
		this.mrId = mrId;
		this.mrName = mrName;
		this.phone = phone;
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getMedicalAge() {
		return medicalAge;
	}

	public void setMedicalAge(String medicalAge) {
		this.medicalAge = medicalAge;
	}

	public String getMedicalName() {
		return medicalName;
	}

	public void setMedicalName(String medicalName) {
		this.medicalName = medicalName;
	}

	public String getMedicalGender() {
		return medicalGender;
	}

	public void setMedicalGender(String medicalGender) {
		this.medicalGender = medicalGender;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMrId() {
		return mrId;
	}

	public void setMrId(String mrId) {
		this.mrId = mrId;
	}

	public String getMrName() {
		return mrName;
	}

	public void setMrName(String mrName) {
		this.mrName = mrName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
