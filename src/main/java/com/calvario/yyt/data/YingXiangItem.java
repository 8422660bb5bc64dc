/*
 * A data holder for one imaging entry bound by fastjson. MtitlePopupWindow labels each entry with
 * maenglishname, or with maid when that is null.
 */
package com.calvario.yyt.data;

import java.util.Date;

/**
 * 影像（PACS检查）条目（MedicalRecParser用fastjson绑定）。
 */
public class YingXiangItem {

    /**
     * Used as the popup label when maenglishname is null.
     */
    private String maid;
    private String mrid;
    private String maurl;
    /**
     * The preferred popup label; when it is null, maid is shown instead.
     */
    private String maenglishname;
    private String madicomno;
    private String madicommods;
    private String madicoms;
    private String madicomi;
    private String madicomdesc;
    /**
     * The only Date field, so fastjson has to convert the incoming JSON value into a Date, while
     * madicomtime stays a string.
     */
    private Date marecordtime;
    /**
     * Left as text exactly as received; nothing here converts it.
     */
    private String madicomtime;

    public String getMaid() {
        return maid;
    }

    public void setMaid(String maid) {
        this.maid = maid;
    }

    public String getMrid() {
        return mrid;
    }

    public void setMrid(String mrid) {
        this.mrid = mrid;
    }

    public String getMaurl() {
        return maurl;
    }

    public void setMaurl(String maurl) {
        this.maurl = maurl;
    }

    public String getMaenglishname() {
        return maenglishname;
    }

    public void setMaenglishname(String maenglishname) {
        this.maenglishname = maenglishname;
    }

    public String getMadicomno() {
        return madicomno;
    }

    public void setMadicomno(String madicomno) {
        this.madicomno = madicomno;
    }

    public String getMadicommods() {
        return madicommods;
    }

    public void setMadicommods(String madicommods) {
        this.madicommods = madicommods;
    }

    public String getMadicoms() {
        return madicoms;
    }

    public void setMadicoms(String madicoms) {
        this.madicoms = madicoms;
    }

    public String getMadicomi() {
        return madicomi;
    }

    public void setMadicomi(String madicomi) {
        this.madicomi = madicomi;
    }

    public String getMadicomdesc() {
        return madicomdesc;
    }

    public void setMadicomdesc(String madicomdesc) {
        this.madicomdesc = madicomdesc;
    }

    public Date getMarecordtime() {
        return marecordtime;
    }

    public void setMarecordtime(Date marecordtime) {
        this.marecordtime = marecordtime;
    }

    public String getMadicomtime() {
        return madicomtime;
    }

    public void setMadicomtime(String madicomtime) {
        this.madicomtime = madicomtime;
    }
}
