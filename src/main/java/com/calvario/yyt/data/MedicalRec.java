/*
 * Holds one MedicalRec record in two parallel forms: typed private fields with plain accessors,
 * and a string attribute map keyed by mark names. The two forms are not kept in step, so setMrsex
 * updates the mrsex field while getFormatAttribut("mrsex") reads only the map entry "mrsex". Reads
 * go through getAttribut, which turns absent or "null" entries into "", and both getIntgerAttribut
 * and getFormatAttribut build on it. getFormatAttribut translates the "mrsex" and "pattype"
 * entries by finding their value in KeyValuePair lists fetched from GlobelDataCenter and returning
 * the matching key.
 */
package com.calvario.yyt.data;

import android.util.Log;

import com.calvario.yyt.MyApplication;
import com.calvario.yyt.bean.KeyValuePair;
import com.calvario.yyt.core.GlobelDataCenter;

import java.io.Serializable;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicalRec implements Serializable {
    public static final String TAG = "MedicalRec";
    private String mrid;
    private String mrlabel;
    private String mrrecordid;
    private String mrrecordman;
    private String mrphone1;
    private String mrphone2;
    private String mrphone3;
    private String mrphone;
    private String mrpathologicdiag;
    private String mrpafigo;
    private String mrdiseaseid;
    private String mrdelflag;
    private String mrgroup;
    private String mrname;
    private String mrdisease;
    private String mrpatnm;
    private String mrcltnm;
    private String mrclfigo;
    private String mrage;
    private String mrageunit;
    private String mrsex;
    private String mrotherdiagjson;
    private String mridnum;
    private String mrcardnum;
    private String mrprimarydiag;
    private String eauserid;
    private String mrpid;
    private String access_token;
    private String mrdepartment;
    private String mrnumbertype;
    private String mrnumber;
    /**
     * mrtdate is the only Date field and stays null until setMrtdate runs.
     */
    private Date mrtdate;
    private String type;

    public String getMrpid() {
        return mrpid;
    }

    public void setMrpid(String mrpid) {
        this.mrpid = mrpid;
    }

    public String getEauserid() {
        return eauserid;
    }

    public void setEauserid(String eauserid) {
        this.eauserid = eauserid;
    }

    public String getMrsex() {
        return mrsex;
    }

    public void setMrsex(String mrsex) {
        this.mrsex = mrsex;
    }

    public String getMrage() {
        return mrage;
    }

    public void setMrage(String mrage) {
        this.mrage = mrage;
    }

    public String getMrphone() {
        return mrphone;
    }

    public void setMrphone(String mrphone) {
        this.mrphone = mrphone;
    }

    public String getMrphone1() {
        return mrphone1;
    }

    public void setMrphone1(String mrphone1) {
        this.mrphone1 = mrphone1;
    }

    public String getMrphone2() {
        return mrphone2;
    }

    public void setMrphone2(String mrphone2) {
        this.mrphone2 = mrphone2;
    }

    public String getMrphone3() {
        return mrphone3;
    }

    public void setMrphone3(String mrphone3) {
        this.mrphone3 = mrphone3;
    }

    public String getMridnum() {
        return mridnum;
    }

    public void setMridnum(String mridnum) {
        this.mridnum = mridnum;
    }

    public String getMrcardnum() {
        return mrcardnum;
    }

    public void setMrcardnum(String mrcardnum) {
        this.mrcardnum = mrcardnum;
    }

    public String getMrprimarydiag() {
        return mrprimarydiag;
    }

    public void setMrprimarydiag(String mrprimarydiag) {
        this.mrprimarydiag = mrprimarydiag;
    }

    public String getMrrecordman() {
        return mrrecordman;
    }

    public void setMrrecordman(String mrrecordman) {
        this.mrrecordman = mrrecordman;
    }

    public String getMrid() {
        return mrid;
    }

    public void setMrid(String mrid) {
        this.mrid = mrid;
    }

    public String getMrdelflag() {
        return mrdelflag;
    }

    public void setMrdelflag(String mrdelflag) {
        this.mrdelflag = mrdelflag;
    }

    public String getMrgroup() {
        return mrgroup;
    }

    public void setMrgroup(String mrgroup) {
        this.mrgroup = mrgroup;
    }

    public String getMrlabel() {
        return mrlabel;
    }

    public void setMrlabel(String mrlabel) {
        this.mrlabel = mrlabel;
    }

    public String getMrname() {
        return mrname;
    }

    public void setMrname(String mrname) {
        this.mrname = mrname;
    }

    public String getMrageunit() {
        return mrageunit;
    }

    public void setMrageunit(String mrageunit) {
        this.mrageunit = mrageunit;
    }

    public String getMrotherdiagjson() {
        return mrotherdiagjson;
    }

    public void setMrotherdiagjson(String mrotherdiagjson) {
        this.mrotherdiagjson = mrotherdiagjson;
    }

    public String getMrdiseaseid() {
        return mrdiseaseid;
    }

    public void setMrdiseaseid(String mrdiseaseid) {
        this.mrdiseaseid = mrdiseaseid;
    }

    public String getMrpatnm() {
        return mrpatnm;
    }

    public void setMrpatnm(String mrpatnm) {
        this.mrpatnm = mrpatnm;
    }

    public String getMrcltnm() {
        return mrcltnm;
    }

    public void setMrcltnm(String mrcltnm) {
        this.mrcltnm = mrcltnm;
    }

    public String getMrpafigo() {
        return mrpafigo;
    }

    public void setMrpafigo(String mrpafigo) {
        this.mrpafigo = mrpafigo;
    }

    public String getMrclfigo() {
        return mrclfigo;
    }

    public void setMrclfigo(String mrclfigo) {
        this.mrclfigo = mrclfigo;
    }

    public String getMrrecordid() {
        return mrrecordid;
    }

    public void setMrrecordid(String mrrecordid) {
        this.mrrecordid = mrrecordid;
    }

    public String getMrpathologicdiag() {
        return mrpathologicdiag;
    }

    public void setMrpathologicdiag(String mrpathologicdiag) {
        this.mrpathologicdiag = mrpathologicdiag;
    }

    public String getMrdisease() {
        return mrdisease;
    }

    public void setMrdisease(String mrdisease) {
        this.mrdisease = mrdisease;
    }

    public Date getMrtdate() {
        return mrtdate;
    }

    /**
     * Wraps milliseconds since the epoch in a new java.sql.Date; 0 stores the epoch instant, and
     * the getter returns this same mutable instance.
     */
    public void setMrtdate(long mrtdate) {
        this.mrtdate = new Date(mrtdate);
    }

    public String getMrdepartment() {
        return mrdepartment;
    }

    public void setMrdepartment(String mrdepartment) {
        this.mrdepartment = mrdepartment;
    }

    public String getMrnumbertype() {
        return mrnumbertype;
    }

    public void setMrnumbertype(String mrnumbertype) {
        this.mrnumbertype = mrnumbertype;
    }

    public String getMrnumber() {
        return mrnumber;
    }

    public void setMrnumber(String mrnumber) {
        this.mrnumber = mrnumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Created with each instance and independent of the typed fields above; entries exist only if
     * setAttribut or a caller holding the map puts them there.
     */
    private Map<String, String> mAttributsMap = new HashMap<>();

    /**
     * Returns the live map, not a copy, so changes made through it affect getAttribut and the
     * formatting methods.
     */
    public Map<String, String> getAttributs() {
        return mAttributsMap;
    }

    /**
     * Overwrites any earlier value for the same mark; a null value reads back as "" through
     * getAttribut.
     */
    public void setAttribut(String mark, String value) {
        mAttributsMap.put(mark, value);
    }

    /**
     * Normalizes a missing entry and the literal text "null" to "", so getIntgerAttribut and
     * getFormatAttribut always work on a non-null string.
     */
    public String getAttribut(String mark) {
        String value = mAttributsMap.get(mark);

        if (value == null || value.equals("null")) {
            value = "";
        }

        return value;
    }

    /**
     * Parses the normalized attribute with Integer.parseInt and falls back to 0 on any exception:
     * "42" gives 42, while an absent mark (""), " 42" with a leading space, "4.2" and
     * "3000000000", which is beyond int range, all give 0. A stored "0" and a failed parse
     * therefore look the same to callers.
     */
    public int getIntgerAttribut(String mark) {
        String value = getAttribut(mark);
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {

        }
        return result;
    }


    /**
     * Only the marks "mrsex" and "pattype" are translated; any other mark returns getAttribut's
     * result unchanged. mark must be non-null because mark.equals is called on it, and for "mrsex"
     * the translated value is also written to the info log.
     */
    public String getFormatAttribut(String mark)
    {
        String value = getAttribut(mark);

        if (mark.equals("mrsex")) {
            value = formatSex(value);
            Log.i("TAG------------------", value.toString());
        } else if (mark.equals("pattype")) {
            value = formatPatientType(value);
        }
        return value;
    }

    /**
     * Fetches the list from GlobelDataCenter.getSexList on every call, creating the data center
     * with the context from MyApplication, then maps the given value through formatKeyValue.
     */
    public String formatSex(String sex) {
        List<KeyValuePair> list = GlobelDataCenter.create(MyApplication.getContext()).getSexList();
        return formatKeyValue(sex, list);
    }

    /**
     * Same lookup as formatSex but against getPatientTypeList.
     */
    public String formatPatientType(String type) {
        List<KeyValuePair> list = GlobelDataCenter.create(MyApplication.getContext()).getPatientTypeList();
        return formatKeyValue(type, list);
    }

    /**
     * Scans every pair and, when value equals a pair's getValue(), replaces value with that pair's
     * getKey(); the loop then continues with the replaced text. With pairs (key "Male", value "1")
     * and (key "Female", value "2"), input "1" becomes "Male" and input "9" is returned as is, as
     * is any input when the list is empty. A later pair whose value equals an earlier pair's key
     * would translate the text again, and value itself must be non-null.
     */
    public String formatKeyValue(String value, List<KeyValuePair> list) {
        for (KeyValuePair item : list) {
            if (value.equals(item.getValue())) {
                value = item.getKey();
            }
        }
        return value;
    }
}
