/*
 * Builds a fixed in-memory list of fourteen MedicalRec objects and hands it back from getData.
 * Each record gets hard-coded values for name, age, phone, sex code, primary diagnosis and disease
 * text. Nothing is read from storage, and calls share nothing except the field that holds the
 * latest list.
 */
package com.calvario.yyt.data;

import java.util.ArrayList;

public class MedicalRecData {
	/**
	 * Reassigned on every getData call, so it only ever points at the most recent list returned;
	 * no other member reads it.
	 */
	private ArrayList<MedicalRec> listData;

	/**
	 * Returns a new ArrayList each time, so a caller that adds to or removes from one result does
	 * not affect lists from earlier or later calls. Entries come back in the order they are added
	 * below.
	 */
	public ArrayList<MedicalRec> getData() {
		listData = new ArrayList<MedicalRec>();
		// One variable is reused for every record, so a new MedicalRec must be created before each
		// block. Without that, the same object would be added again and the later setters would
		// overwrite the earlier entries.
		MedicalRec con = new MedicalRec();
		con.setMrname("张三的病案1");
		con.setMrage("21");
		con.setMrphone("13000000000");
		// Sex goes through the generic setAttribut with the key "mrsex" rather than a dedicated
		// setter. The values used in this list are "0", "1" and "2". Age is likewise held as a
		// string, not a number.
		con.setAttribut("mrsex", "0");
		con.setMrprimarydiag("主要诊断是11111111111111111111");
		con.setMrdisease("病种是aa");
		listData.add(con);

		con = new MedicalRec();
		con.setMrname("张三的病案2");
		con.setMrage("75");
		con.setMrphone("13000000012");
		con.setAttribut("mrsex", "2");
		con.setMrprimarydiag("主要诊断是12222222");
		con.setMrdisease("病种是bb");
		listData.add(con);

		con = new MedicalRec();
		con.setMrname("张三");
		con.setMrage("12");
		con.setMrphone("13004440000");
		con.setAttribut("mrsex", "1");
		con.setMrprimarydiag("主要诊断是4333332512354531");
		con.setMrdisease("病种是nn");
		listData.add(con);

		con = new MedicalRec();
		con.setMrname("李四1");
		con.setMrage("43");
		con.setMrphone("13333000000");
		con.setAttribut("mrsex", "2");
		con.setMrprimarydiag("主要诊断是dassdfeeqawrfqwef");
		con.setMrdisease("病种是ww");
		listData.add(con);

		con = new MedicalRec();
		con.setMrname("李四2");
		con.setMrage("54");
		con.setMrphone("13440000330");
		con.setAttribut("mrsex", "1");
		con.setMrprimarydiag("主要诊断是32432rerwef1");
		con.setMrdisease("病种vvv");
		listData.add(con);

		con = new MedicalRec();
		con.setMrname("王五的");
		con.setMrage("52");
		con.setMrphone("17021200000");
		con.setAttribut("mrsex", "0");
		con.setMrprimarydiag("主要诊断是zzzzzzzz1");
		con.setMrdisease("病种是55");
		listData.add(con);

		con = new MedicalRec();
		con.setMrname("蒋蒋");
		con.setMrage("23");
		con.setMrphone("13009700330");
		con.setAttribut("mrsex", "2");
		con.setMrprimarydiag("主要诊断是售分公司trytry");
		con.setMrdisease("病种是mm");
		listData.add(con);

		con = new MedicalRec();
		con.setMrname("张小二");
		con.setMrage("80");
		con.setMrphone("13777000550");
		con.setAttribut("mrsex", "1");
		con.setMrprimarydiag("主要诊断qwereqwfwerfgewrgerr11");
		con.setMrdisease("病种是zz");
		listData.add(con);

		con = new MedicalRec();
		con.setMrname("秋球");
		con.setMrage("63");
		con.setMrphone("13675400000");
		con.setAttribut("mrsex", "2");
		con.setMrprimarydiag("主要诊断是yrjryuryujdfgsgyrtrtghrt");
		con.setMrdisease("病种是55");
		listData.add(con);

		con = new MedicalRec();
		con.setMrname("病案");
		con.setMrage("19");
		con.setMrphone("13450065000");
		con.setAttribut("mrsex", "1");
		con.setMrprimarydiag("主要诊断是adsfqrefqwefdsad1");
		con.setMrdisease("aa");
		listData.add(con);

		con = new MedicalRec();
		con.setMrname("V病案");
		con.setMrage("63");
		con.setMrphone("13022200000");
		con.setAttribut("mrsex", "0");
		con.setMrprimarydiag("主要诊断***********");
		con.setMrdisease("病种是****");
		listData.add(con);

		con = new MedicalRec();
		con.setMrname("B病案");
		con.setMrage("59");
		con.setMrphone("13003300000");
		con.setAttribut("mrsex", "1");
		con.setMrprimarydiag("主要诊断是***");
		con.setMrdisease("病种是*");
		listData.add(con);
		
		con = new MedicalRec();
		con.setMrname("A病案");
		con.setMrage("77");
		con.setMrphone("13000000000");
		con.setAttribut("mrsex", "2");
		con.setMrprimarydiag("主要诊断是*********");
		con.setMrdisease("病种是&&&&");
		listData.add(con);
		
		con = new MedicalRec();
		con.setMrname("LISI");
		con.setMrage("41");
		con.setMrphone("13000000554");
		con.setAttribut("mrsex", "0");
		con.setMrprimarydiag("主要诊断………………1");
		con.setMrdisease("病种是……");
		listData.add(con);

		return listData;
	}

}
