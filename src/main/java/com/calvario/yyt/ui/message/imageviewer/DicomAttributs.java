/*
 * Holds five patient and plan text values from a DICOM record as public fields, set once by the
 * constructor and read directly.
 */
package com.calvario.yyt.ui.message.imageviewer;

public class DicomAttributs {

	public String mPatientName;
	public String mPatientID;
	public String mPlanLabel;
	public String mPlanDate;
	public String mPlanTime;

	public DicomAttributs(String pn, String pId, String pl, String pd,
			String pT) {
		mPatientName = pn;
		mPatientID = pId;
		mPlanLabel = pl;
		mPlanDate = pd;
		mPlanTime = pT;
	}
}
