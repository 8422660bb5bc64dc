package com.calvario.yyt.data;

/**
 * 会诊专家组成员（ConsultationParser用fastjson绑定）。
 */
public class CUser {

    private String userid;
    private String uaccount;
    private String uname;
    private String uheadportrait;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUaccount() {
        return uaccount;
    }

    public void setUaccount(String uaccount) {
        this.uaccount = uaccount;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUheadportrait() {
        return uheadportrait;
    }

    public void setUheadportrait(String uheadportrait) {
        this.uheadportrait = uheadportrait;
    }
}
