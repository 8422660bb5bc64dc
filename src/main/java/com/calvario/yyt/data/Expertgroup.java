/*
 * Holds seven string fields for one Expertgroup record, egid through egiconurl, each behind a
 * plain getter and setter pair. No setter validates or converts its argument, so null or empty
 * strings are stored as given, and every field stays null until its setter runs. It implements
 * Serializable so whole instances can be written and read with Java serialization.
 */
package com.calvario.yyt.data;

import java.io.Serializable;

public class Expertgroup implements Serializable {
    /**
     * Fields are package-private, so any class in com.calvario.yyt.data can read and write them
     * directly without the accessors.
     */
    String egid;
    String egname;
    String egsimplename;
    String egdiagnosiscode;
    String egdiagnosis;
    String egintroduction;
    String egiconurl;

    public String getEgid() {
        return egid;
    }

    public void setEgid(String egid) {
        this.egid = egid;
    }

    public String getEgname() {
        return egname;
    }

    public void setEgname(String egname) {
        this.egname = egname;
    }

    public String getEgsimplename() {
        return egsimplename;
    }

    public void setEgsimplename(String egsimplename) {
        this.egsimplename = egsimplename;
    }

    public String getEgdiagnosiscode() {
        return egdiagnosiscode;
    }

    public void setEgdiagnosiscode(String egdiagnosiscode) {
        this.egdiagnosiscode = egdiagnosiscode;
    }

    public String getEgdiagnosis() {
        return egdiagnosis;
    }

    public void setEgdiagnosis(String egdiagnosis) {
        this.egdiagnosis = egdiagnosis;
    }

    public String getEgintroduction() {
        return egintroduction;
    }

    public void setEgintroduction(String egintroduction) {
        this.egintroduction = egintroduction;
    }

    public String getEgiconurl() {
        return egiconurl;
    }

    public void setEgiconurl(String egiconurl) {
        this.egiconurl = egiconurl;
    }
}
