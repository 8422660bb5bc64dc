/*
 * Carries one FriendItem record as eight string fields, each with a plain getter and setter, plus
 * a public int type that has no accessors. Setters store their arguments unchanged, including
 * null. It is Serializable so instances can travel through Java serialization.
 */
package com.calvario.yyt.data;

import java.io.Serializable;

public class FriendItem implements Serializable {
    String uname;
    String userid;
    String fremark;
    String uaccount;
    String usex;
    String uheadportrait;
    String utype;

    String fmsg;

    /**
     * TYPE_CHECKED and TYPE_NOCHECKED are the two named values for type. Because an int field
     * starts at 0, a new item reads as TYPE_NOCHECKED until code assigns type directly, since it
     * has no setter; it is separate from the utype string.
     */
    public static final int TYPE_CHECKED = 1;
    public static final int TYPE_NOCHECKED = 0;
    public int type;

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getFremark() {
        return fremark;
    }

    public void setFremark(String fremark) {
        this.fremark = fremark;
    }

    public String getUaccount() {
        return uaccount;
    }

    public void setUaccount(String uaccount) {
        this.uaccount = uaccount;
    }

    public String getUsex() {
        return usex;
    }

    public void setUsex(String usex) {
        this.usex = usex;
    }

    public String getUheadportrait() {
        return uheadportrait;
    }

    public void setUheadportrait(String uheadportrait) {
        this.uheadportrait = uheadportrait;
    }

    public String getUtype() {
        return utype;
    }

    public void setUtype(String utype) {
        this.utype = utype;
    }

    public String getFmsg() {
        return fmsg;
    }

    public void setFmsg(String fmsg) {
        this.fmsg = fmsg;
    }
}
