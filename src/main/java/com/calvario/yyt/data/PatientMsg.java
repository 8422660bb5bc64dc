/*
 * A fastjson-bound holder for one patient or follow-up message. fastjson fills it through its
 * setters by name, so renaming a setter changes which JSON key fills that field. Every field is a
 * String, so ids arrive as text and compare as strings.
 */
package com.calvario.yyt.data;

/**
 * 医患/随访交流的一条消息（GroupParser用fastjson绑定）；mtime为"yyyy-MM-dd HH:mm:ss"文本。
 */
public class PatientMsg {

    private String fid;
    private String mfuserid;
    private String mformuserid;
    private String mtouserid;
    private String mtype;
    private String mcontent;
    /**
     * Kept as raw text; any date parsing or sorting is up to the code that reads it.
     */
    private String mtime;
    private String funame;
    private String fuheadportrait;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getMfuserid() {
        return mfuserid;
    }

    public void setMfuserid(String mfuserid) {
        this.mfuserid = mfuserid;
    }

    public String getMformuserid() {
        return mformuserid;
    }

    public void setMformuserid(String mformuserid) {
        this.mformuserid = mformuserid;
    }

    public void setMtouserid(String mtouserid) {
        this.mtouserid = mtouserid;
    }

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public String getMcontent() {
        return mcontent;
    }

    public void setMcontent(String mcontent) {
        this.mcontent = mcontent;
    }

    public String getMtime() {
        return mtime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public String getFuname() {
        return funame;
    }

    public void setFuname(String funame) {
        this.funame = funame;
    }

    public String getFuheadportrait() {
        return fuheadportrait;
    }

    public void setFuheadportrait(String fuheadportrait) {
        this.fuheadportrait = fuheadportrait;
    }
}
