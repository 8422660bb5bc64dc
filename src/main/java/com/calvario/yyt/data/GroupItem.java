/*
 * Extends the Tencent IM TIMConversation type with the dg-prefixed group fields, a common int, an
 * unread count and a string attribute map. Date fields are set from long millisecond values and
 * stored as java.sql.Date, and their getters hand back the stored objects. The attribute map is
 * kept apart from the typed fields: putting a key such as "dgname" into it does not change the
 * dgname field, and setDgname does not touch the map.
 */
package com.calvario.yyt.data;

import com.tencent.TIMConversation;

import java.io.Serializable;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

public class GroupItem extends TIMConversation implements Serializable {

    public int getCommon() {
        return common;
    }

    public void setCommon(int common) {
        this.common = common;
    }

    /**
     * common and unreadNum are primitives, so they read 0 until set; 0 cannot be told apart from a
     * value that was never assigned.
     */
    int common;

    long unreadNum;

    public long getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(long unreadNum) {
        this.unreadNum = unreadNum;
    }


    String dgid;
    String dgtype;
    String dgname;
    String dgdescription;
    String dgnotification;
    String dgportrait;
    String dgmrecordid;
    /**
     * dgrecordtime and dglastmsgtime stay null until their setters run, so callers formatting them
     * must handle null; dgmembernum, an int, reads 0 instead.
     */
    Date dgrecordtime;
    String dgrecordid;
    String dgrecordman;
    String dggroupid;
    String dgcloudtype;
    int dgmembernum;
    Date dglastmsgtime;
    String dglastmsg;
    String dglastmsgname;
    String dgkey;



    /**
     * Created with each instance, so every GroupItem has its own map, keyed by whatever mark
     * strings callers choose.
     */
    private Map<String, String> mAttributsMap = new HashMap<>();

    public String getDgid() {
        return dgid;
    }

    public void setDgid(String dgid) {
        this.dgid = dgid;
    }

    public String getDgtype() {
        return dgtype;
    }

    public void setDgtype(String dgtype) {
        this.dgtype = dgtype;
    }

    public String getDgname() {
        return dgname;
    }

    public void setDgname(String dgname) {
        this.dgname = dgname;
    }

    public String getDgdescription() {
        return dgdescription;
    }

    public void setDgdescription(String dgdescription) {
        this.dgdescription = dgdescription;
    }

    public String getDgnotification() {
        return dgnotification;
    }

    public void setDgnotification(String dgnotification) {
        this.dgnotification = dgnotification;
    }

    public String getDgportrait() {
        return dgportrait;
    }

    public void setDgportrait(String dgportrait) {
        this.dgportrait = dgportrait;
    }

    public String getDgmrecordid() {
        return dgmrecordid;
    }

    public void setDgmrecordid(String dgmrecordid) {
        this.dgmrecordid = dgmrecordid;
    }

    public Date getDgrecordtime() {
        return dgrecordtime;
    }

    /**
     * Wraps milliseconds since the epoch in a new java.sql.Date; passing 0 stores the epoch
     * instant rather than clearing the field. The getter returns this same instance, so a caller
     * that mutates it changes the group's value.
     */
    public void setDgrecordtime(long dgrecordtime) {
        this.dgrecordtime = new Date(dgrecordtime);
    }

    public String getDgrecordid() {
        return dgrecordid;
    }

    public void setDgrecordid(String dgrecordid) {
        this.dgrecordid = dgrecordid;
    }

    public String getDgrecordman() {
        return dgrecordman;
    }

    public void setDgrecordman(String dgrecordman) {
        this.dgrecordman = dgrecordman;
    }

    public String getDggroupid() {
        return dggroupid;
    }

    public void setDggroupid(String dggroupid) {
        this.dggroupid = dggroupid;
    }

    public String getDgcloudtype() {
        return dgcloudtype;
    }

    public void setDgcloudtype(String dgcloudtype) {
        this.dgcloudtype = dgcloudtype;
    }

    public int getDgmembernum() {
        return dgmembernum;
    }

    public void setDgmembernum(int dgmembernum) {
        this.dgmembernum = dgmembernum;
    }

    public Date getDglastmsgtime() {
        return dglastmsgtime;
    }

    public void setDglastmsgtime(long dglastmsgtime) {
        this.dglastmsgtime = new Date(dglastmsgtime);
    }

    public String getDglastmsg() {
        return dglastmsg;
    }

    public void setDglastmsg(String dglastmsg) {
        this.dglastmsg = dglastmsg;
    }

    public String getDglastmsgname() {
        return dglastmsgname;
    }

    public void setDglastmsgname(String dglastmsgname) {
        this.dglastmsgname = dglastmsgname;
    }

    public String getDgkey() {
        return dgkey;
    }

    public void setDgkey(String dgkey) {
        this.dgkey = dgkey;
    }

    /**
     * Returns the map itself rather than a copy, so entries a caller adds or removes through it
     * show up in later getAttribut calls.
     */
    public Map<String, String> getAttributs() {
        return mAttributsMap;
    }

    /**
     * Replaces any earlier value for the same mark. HashMap accepts a null value, and getAttribut
     * later reads it back as an empty string.
     */
    public void setAttribut(String mark, String value) {
        mAttributsMap.put(mark, value);
    }

    /**
     * Turns a missing entry and the literal text "null" into "", so callers never receive null: a
     * map holding "dgname" -> "null" yields "" just as an absent "dgname" does. Any other value,
     * including whitespace, comes back unchanged.
     */
    public String getAttribut(String mark) {
        String value = mAttributsMap.get(mark);

        if (value == null || value.equals("null")) {
            value = "";
        }

        return value;
    }
}
