/*
 * StructureInfo holds one named structure's id, colour, state flag, type text, thickness, volume
 * and max/min/mean values, plus a map of per-plane lists. convertToJsonObject exports part of this
 * as a JSON object with the colour split into red, green and blue. setMaximumFractionDigits is a
 * static helper that formats a number as text with two decimals.
 */
package com.calvario.yyt.bean;

import android.graphics.Color;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StructureInfo {

    private String id;
    private String name;
    private boolean state = false;
    private int color;
    private String rTROIType;
    private int thickness;
    private double volume;
    private double max;
    private double min ;
    private double mean ;

    /**
     * The map is public and is also returned by getPlanes without copying, so outside code can
     * change it directly. setPlanes replaces the reference and accepts null.
     */
    public Map<String, ArrayList> planes = new HashMap<>();

    /**
     * Writes the id, name, statistics and colour. state, thickness, rTROIType and planes are not
     * included. JSONObject.put throws for NaN or infinite doubles; the keys after that one are
     * then skipped and the partly filled object is returned.
     */
    public JSONObject convertToJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so an unset id or name leaves
            // structureId or structureName out rather than writing JSON null.
            json.put("structureId", id);
            json.put("structureName", name);
            json.put("volume", volume);


            json.put("max",max);
            json.put("min",min);
            json.put("mean",mean);


            // Alpha is dropped: Color.argb(128, 10, 20, 30) becomes [10, 20, 30], and the default
            // colour becomes [255, 255, 255].
            JSONArray colorArr = new JSONArray();
            colorArr.put(Color.red(color));
            colorArr.put(Color.green(color));
            colorArr.put(Color.blue(color));
            json.put("color", colorArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public StructureInfo() {
        // The default colour is opaque white, the packed int 0xFFFFFFFF, which is -1.
        color = Color.argb(255,255,255,255);
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getrTROIType() {
        return rTROIType;
    }

    public void setrTROIType(String rTROIType) {
        this.rTROIType = rTROIType;
    }

    public int getThickness() {
        return thickness;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMean() {
        return mean;
    }

    public void setMean(double mean) {
        this.mean = mean;
    }

    public Map<String, ArrayList> getPlanes() {
        return planes;
    }

    public void setPlanes(Map<String, ArrayList> planes) {
        this.planes = planes;
    }

    public static String setMaximumFractionDigits(double bd) {
        DecimalFormat df=new DecimalFormat("######0.00  ");   //如输入整数121.000 所以输出121也会带.00

        // Rounds half-even, with no grouping and at least one integer digit. The two spaces at the
        // end of the pattern are appended as a literal suffix, so 0.125 gives "0.12  " and 1234.5
        // gives "1234.50  ". The decimal separator comes from the default locale.
        String st=df.format(bd);
        return st;
    }

}
