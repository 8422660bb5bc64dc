/*
 * Plain Serializable holder for one HuiZhenItem record: many string fields, several int codes and
 * a score, and four java.sql.Date timestamps. Field declarations are interleaved with their
 * accessors, so a field can appear below the methods that use it. Every setter stores its argument
 * unchanged except the date setters, which take a long millisecond count and build a new Date.
 * Nothing here validates values or keeps one field consistent with another.
 */
package com.calvario.yyt.data;

import java.io.Serializable;
import java.sql.Date;

public class HuiZhenItem implements Serializable {
    String remark;
    /**
     * cdate, ciolordertime, ciapplytime and cirapplytime are the only Date fields; each stays null
     * until its long-taking setter runs, so the Date getters can return null on a fresh item.
     */
    Date cdate;
    String ciid;
    String ciapplyid;
    String ciapplyman;
    String mrprimarydiag;
    String cistate;
    String mrname;
    String mrphone;
    String mrid;
    String grouptype;
    Date ciolordertime;
    String egid;
    String egname;
    String citype;
    String egdiagnosis;
    String aim;
    String ciprocesslogging;
    String cireport;
    String mrlabel;

    /**
     * rchecktype, reporttype, chattype, rintype and inchecktype are int codes with no meaning
     * defined here; as primitives they read 0, not null, when never assigned, so 0 cannot be told
     * apart from an unset value.
     */
    public int getRchecktype() {
        return rchecktype;
    }

    public void setRchecktype(int rchecktype) {
        this.rchecktype = rchecktype;
    }

    int rchecktype;

    public int getReporttype() {
        return reporttype;
    }

    public void setReporttype(int reporttype) {
        this.reporttype = reporttype;
    }

    int reporttype;

    public int getChattype() {
        return chattype;
    }

    public void setChattype(int chattype) {
        this.chattype = chattype;
    }

    int chattype;

    public int getRintype() {
        return rintype;
    }

    public void setRintype(int rintype) {
        this.rintype = rintype;
    }

    int rintype;

    public int getInchecktype() {
        return inchecktype;
    }

    public void setInchecktype(int inchecktype) {
        this.inchecktype = inchecktype;
    }

    int inchecktype;

    public String getMrlabel() {
        return mrlabel;
    }

    public void setMrlabel(String mrlabel) {
        this.mrlabel = mrlabel;
    }

    public String getComplaints() {
        return complaints;
    }

    public void setComplaints(String complaints) {
        this.complaints = complaints;
    }

    String complaints;

    /**
     * score is likewise an int that defaults to 0; no range is enforced, so negative or large
     * values are stored as given.
     */
    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    int score;

    public String getCicomment() {
        return cicomment;
    }

    public void setCicomment(String cicomment) {
        this.cicomment = cicomment;
    }

    String cicomment;

    public String getCircheckman() {
        return circheckman;
    }

    public void setCircheckman(String circheckman) {
        this.circheckman = circheckman;
    }

    String circheckman;

    public String getCircheckid() {
        return circheckid;
    }

    public void setCircheckid(String circheckid) {
        this.circheckid = circheckid;
    }

    String circheckid;

    /**
     * The cir-prefixed fields (cirapplyman, cirapplyid, cirstate, circheckman, circheckid,
     * cirapplytime) are separate from the similarly named ci-prefixed fields such as ciapplyman
     * and ciapplyid; setting one never updates the other.
     */
    public String getCirapplyman() {
        return cirapplyman;
    }

    public void setCirapplyman(String cirapplyman) {
        this.cirapplyman = cirapplyman;
    }

    String cirapplyman;

    public String getCirapplyid() {
        return cirapplyid;
    }

    public void setCirapplyid(String cirapplyid) {
        this.cirapplyid = cirapplyid;
    }

    String cirapplyid;

    public String getCiprocesslogging() {
        return ciprocesslogging;
    }

    public void setCiprocesslogging(String ciprocesslogging) {
        this.ciprocesslogging = ciprocesslogging;
    }

    public String getCireport() {
        return cireport;
    }

    public void setCireport(String cireport) {
        this.cireport = cireport;
    }

    String cirstate;

    public String getCirstate() {
        return cirstate;
    }

    public void setCirstate(String cirstate) {
        this.cirstate = cirstate;
    }

    public String getCiapplyman() {
        return ciapplyman;
    }

    public void setCiapplyman(String ciapplyman) {
        this.ciapplyman = ciapplyman;
    }

    public String getCiapplyid() {
        return ciapplyid;
    }

    public void setCiapplyid(String ciapplyid) {
        this.ciapplyid = ciapplyid;
    }

    Date ciapplytime;

    /**
     * Returns the stored Date instance itself, so a caller that changes it with setTime alters
     * this item; the other Date getters behave the same way.
     */
    public Date getCiolordertime() {
        return ciolordertime;
    }

    /**
     * Converts milliseconds since the epoch to a new java.sql.Date; passing 0 stores the epoch
     * instant, not null, so this setter cannot clear the field.
     */
    public void setCiolordertime(long ciolordertime) {
        this.ciolordertime = new Date(ciolordertime);
    }

    public Date getCiapplytime() {
        return ciapplytime;
    }

    public void setCiapplytime(long ciapplytime) {
        this.ciapplytime = new Date(ciapplytime);
    }

    Date cirapplytime;

    public Date getCirapplytime() {
        return cirapplytime;
    }

    /**
     * The setter for cirapplytime is named setCirapplytimeC, so any code that locates setters by
     * name must use that exact name; it builds the Date from milliseconds like the other date
     * setters.
     */
    public void setCirapplytimeC(long cirapplytime) {
        this.cirapplytime = new Date(cirapplytime);
    }

    public Date getCdate() {
        return cdate;
    }

    public void setCdate(long cdate) {
        this.cdate = new Date(cdate);
    }

    public String getMrphone() {
        return mrphone;
    }

    public void setMrphone(String phone) {
        this.mrphone = phone;
    }

    public String getMrid() {
        return mrid;
    }

    public void setMrid(String mrid) {
        this.mrid = mrid;
    }

    public String getCiid() {
        return ciid;
    }

    public void setCiid(String ciid) {
        this.ciid = ciid;
    }

    public String getCistate() {
        return cistate;
    }

    public void setCistate(String cistate) {
        this.cistate = cistate;
    }

    public String getGrouptype() {
        return grouptype;
    }

    public void setGrouptype(String grouptype) {
        this.grouptype = grouptype;
    }

    public String getEgname() {
        return egname;
    }

    public void setEgname(String egname) {
        this.egname = egname;
    }

    public String getCitype() {
        return citype;
    }

    public void setCitype(String citype) {
        this.citype = citype;
    }

    public String getEgid() {
        return egid;
    }

    public void setEgid(String egid) {
        this.egid = egid;
    }

    public String getMrprimarydiag() {
        return mrprimarydiag;
    }

    public void setMrprimarydiag(String mrprimarydiag) {
        this.mrprimarydiag = mrprimarydiag;
    }

    public String getEgdiagnosis() {
        return egdiagnosis;
    }

    public void setEgdiagnosis(String egdiagnosis) {
        this.egdiagnosis = egdiagnosis;
    }

    public String getAim() {
        return aim;
    }

    public void setAim(String aim) {
        this.aim = aim;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMrname() {
        return mrname;
    }

    public void setMrname(String mrname) {
        this.mrname = mrname;
    }
}
