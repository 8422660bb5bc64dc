/*
 * Account carries one user's profile (login name, contact details, region, department, title,
 * qualifications and similar text fields), the code, status and message of a request result, and a
 * few session strings such as ticket, sig and access token. Every field is a plain get/set pair
 * with no validation, so any String may be null, except userid, which starts as an empty string.
 * Extra values that have no field of their own go into a string map through setAttribut and come
 * back through getAttribut, which turns missing or "null" entries into an empty string.
 * UserListAdapter shows each Account by its uaccount.
 */
package com.calvario.yyt.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementing Serializable lets instances go through Java object serialization, and every field
 * is a String, a boolean or a HashMap of Strings, all of which serialize. No serialVersionUID is
 * declared, so the JVM computes one from the class shape, and adding or removing a field makes
 * copies serialized earlier unreadable.
 */
public class Account implements  Serializable{

    /**
     * 返回状态码
     */
    private String code;
    /**
     * 返回状态
     */
    private boolean status;
    /**
     * 返回提示消息
     */
    private String msg;

    /**
     * 用户登陆账号
     */
    private String uaccount;
    /**
     * 用户id
     */
    private String userid = "";
    /**
     * 用户密码
     */
    private String upassword;
    /**
     * 用户姓名
     */
    private String uname;
    /**
     * 用户姓名简拼
     */
    private String usimplename;
    /**
     * 用户性别
     */
    private String usex;
    /**
     * 用户身份证号
     */
    private String usin;
    /**
     * 用户生日
     */
    private String ubirthday;
    /**
     * 用户是否已婚
     */
    private String umarriage;
    /**
     * 用户地址
     */
    private String uaddress;
    /**
     * 用户邮政编码
     */
    private String uzip;
    /**
     * 用户微信号
     */
    private String uwechat;
    /**
     * 用户Qq号
     */
    private String uqqcode;
    /**
     * 用户邮箱
     */
    private String uemail;
    /**
     * 用户所属地区ID
     */
    private String uregionid;
    /**
     * 用户所属地区名称
     */
    private String uregionname;
    /**
     * 用户所属机构id
     */
    private String udeptid;
    /**
     * 用户所属机构名称
     */
    private String udeptname;
    /**
     * 用户所属第二机构id
     */
    private String u2nddeptid;
    /**
     * 用户所属第二机构名称
     */
    private String u2nddeptname;
    /**
     * 用户职称id
     */
    private String utitleid;
    /**
     * 用户职称
     */
    private String utitle;
    /**
     * 用户工作电话
     */
    private String uworkphone;
    /**
     * 用户电话1
     */
    private String uphone1;
    /**
     * 用户电话2
     */
    private String uphone2;
    /**
     * 用户电话3
     */
    private String uphone3;
    /**
     * 用户身份证号码
     */
    private String uidnum;
    /**
     * 用户简介
     */
    private String uintroduction;
    /**
     * 用户疾病编码
     */
    private String udiagnosiscode;
    /**
     * 用户疾病
     */
    private String udiagnosis;
    /**
     * 用户头像
     */
    private String uheadportrait;
    /**
     * 用户证书
     */
    private String ucertificate;
    /**
     * 用户资质
     */
    private String uqualification;
    /**
     * 用户工作证书
     */
    private String uworkingpapers;
    /**
     * 用户所在学院
     */
    private String uuniversity;
    /**
     * 用户所在学院id
     */
    private String uuniversityid;
    /**
     * 用户类型
     */
    private String utype;
    /**
     * 国家编号
     */
    private String nation;

    /**
     * ticket, wxurl, enabled, sig and access_token have no access modifier. Classes in
     * com.calvario.yyt.bean can read and write them directly, without going through the
     * setters.
     */
    String ticket;

    String wxurl;

    /**
     * enabled is a String, not a boolean, so a check on it is a text comparison, and a value that
     * was never set is null.
     */
    String enabled;

    String sig;
    String access_token;
    /**
     * icode is private like the profile fields, unlike the package-private session fields above,
     * so it is reached only through getIcode and setIcode.
     */
    private String icode;


    /**
     * Holds values keyed by a caller-chosen mark. It starts empty and is never reassigned, so
     * getAttributs always returns this same map instance.
     */
    private Map<String,String> mAttributsMap = new HashMap<>();

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getWxurl() {
        return wxurl;
    }

    public void setWxurl(String wxurl) {
        this.wxurl = wxurl;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public String getIcode() {
        return icode;
    }

    public void setIcode(String icode) {
        this.icode = icode;
    }

    public String getUtype() {
        return utype;
    }

    public void setUtype(String utype) {
        this.utype = utype;
    }

    /**
     * code is text, so compare it with equals rather than ==. It is null until setCode runs.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Reads false until setStatus(true) is called, because a boolean field defaults to false.
     */
    public boolean getStatus() {
        return status;
    }

    /**
     * status is the only primitive among the result fields, so unlike code and msg it can never be
     * null.
     */
    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * UserListAdapter uses this as each row's label. TextView.setText treats null as empty, so an
     * Account without uaccount shows a blank row.
     */
    public String getUaccount() {
        return uaccount;
    }

    public void setUaccount(String uaccount) {
        this.uaccount = uaccount;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    /**
     * Returns "" rather than null for an Account whose userid was never set, but after
     * setUserid(null) it returns null.
     */
    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUpassword() {
        return upassword;
    }

    /**
     * Stores the value exactly as given, with no transformation.
     */
    public void setUpassword(String upassword) {
        this.upassword = upassword;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUsimplename() {
        return usimplename;
    }

    public void setUsimplename(String usimplename) {
        this.usimplename = usimplename;
    }

    public String getUsex() {
        return usex;
    }

    public void setUsex(String usex) {
        this.usex = usex;
    }

    /**
     * usin and uidnum are separate fields, and setting one does not change the other.
     */
    public String getUsin() {
        return usin;
    }

    public void setUsin(String usin) {
        this.usin = usin;
    }

    public String getUbirthday() {
        return ubirthday;
    }

    public void setUbirthday(String ubirthday) {
        this.ubirthday = ubirthday;
    }

    public String getUmarriage() {
        return umarriage;
    }

    public void setUmarriage(String umarriage) {
        this.umarriage = umarriage;
    }

    public String getUaddress() {
        return uaddress;
    }

    public void setUaddress(String uaddress) {
        this.uaddress = uaddress;
    }

    public String getUzip() {
        return uzip;
    }

    public void setUzip(String uzip) {
        this.uzip = uzip;
    }

    public String getUwechat() {
        return uwechat;
    }

    public void setUwechat(String uwechat) {
        this.uwechat = uwechat;
    }

    public String getUqqcode() {
        return uqqcode;
    }

    public void setUqqcode(String uqqcode) {
        this.uqqcode = uqqcode;
    }

    public String getUemail() {
        return uemail;
    }

    public void setUemail(String uemail) {
        this.uemail = uemail;
    }

    public String getUregionid() {
        return uregionid;
    }

    public void setUregionid(String uregionid) {
        this.uregionid = uregionid;
    }

    public String getUregionname() {
        return uregionname;
    }

    public void setUregionname(String uregionname) {
        this.uregionname = uregionname;
    }

    public String getUdeptid() {
        return udeptid;
    }

    public void setUdeptid(String udeptid) {
        this.udeptid = udeptid;
    }

    public String getUdeptname() {
        return udeptname;
    }

    public void setUdeptname(String udeptname) {
        this.udeptname = udeptname;
    }

    public String getU2nddeptid() {
        return u2nddeptid;
    }

    public void setU2nddeptid(String u2nddeptid) {
        this.u2nddeptid = u2nddeptid;
    }

    public String getU2nddeptname() {
        return u2nddeptname;
    }

    public void setU2nddeptname(String u2nddeptname) {
        this.u2nddeptname = u2nddeptname;
    }

    public String getUtitleid() {
        return utitleid;
    }

    public void setUtitleid(String utitleid) {
        this.utitleid = utitleid;
    }

    public String getUtitle() {
        return utitle;
    }

    public void setUtitle(String utitle) {
        this.utitle = utitle;
    }

    public String getUworkphone() {
        return uworkphone;
    }

    public void setUworkphone(String uworkphone) {
        this.uworkphone = uworkphone;
    }

    public String getUphone1() {
        return uphone1;
    }

    public void setUphone1(String uphone1) {
        this.uphone1 = uphone1;
    }

    public String getUphone2() {
        return uphone2;
    }

    public void setUphone2(String uphone2) {
        this.uphone2 = uphone2;
    }

    public String getUphone3() {
        return uphone3;
    }

    public void setUphone3(String uphone3) {
        this.uphone3 = uphone3;
    }

    public String getUidnum() {
        return uidnum;
    }

    public void setUidnum(String uidnum) {
        this.uidnum = uidnum;
    }

    public String getUintroduction() {
        return uintroduction;
    }

    public void setUintroduction(String uintroduction) {
        this.uintroduction = uintroduction;
    }

    public String getUdiagnosiscode() {
        return udiagnosiscode;
    }

    public void setUdiagnosiscode(String udiagnosiscode) {
        this.udiagnosiscode = udiagnosiscode;
    }

    public String getUdiagnosis() {
        return udiagnosis;
    }

    public void setUdiagnosis(String udiagnosis) {
        this.udiagnosis = udiagnosis;
    }

    public String getUheadportrait() {
        return uheadportrait;
    }

    public void setUheadportrait(String uheadportrait) {
        this.uheadportrait = uheadportrait;
    }

    public String getUcertificate() {
        return ucertificate;
    }

    public void setUcertificate(String ucertificate) {
        this.ucertificate = ucertificate;
    }

    public String getUqualification() {
        return uqualification;
    }

    public void setUqualification(String uqualification) {
        this.uqualification = uqualification;
    }

    public String getUworkingpapers() {
        return uworkingpapers;
    }

    public void setUworkingpapers(String uworkingpapers) {
        this.uworkingpapers = uworkingpapers;
    }

    public String getUuniversity() {
        return uuniversity;
    }

    public void setUuniversity(String uuniversity) {
        this.uuniversity = uuniversity;
    }

    public String getUuniversityid() {
        return uuniversityid;
    }

    public void setUuniversityid(String uuniversityid) {
        this.uuniversityid = uuniversityid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    /**
     * Returns the live map, not a copy, so puts or removes through it change this Account. Its
     * values are raw: a missing mark gives null and a stored "null" stays "null", unlike
     * getAttribut.
     */
    public Map<String, String> getAttributs() {
        return mAttributsMap;
    }

    /**
     * Replaces any earlier value for the same mark. HashMap accepts a null mark or value, and a
     * null value reads back as "" from getAttribut but as null from getAttributs().
     */
    public void setAttribut(String mark,String value) {
        mAttributsMap.put(mark,value);
    }

    /**
     * For example, after setAttribut("k", "null"), getAttribut("k") returns "", and a mark that
     * was never set also returns "". Callers cannot tell these cases apart from an empty value
     * stored on purpose.
     */
    public String getAttribut(String mark){
        String value = mAttributsMap.get(mark);
        // The comparison is exact and case-sensitive, so "NULL" or " null" is returned unchanged.
        // null is checked first, so equals is never called on it.
        if(value == null || value.equals("null")){
            value = "";
        }
        // The result is never null.
        return value;
    }

}
