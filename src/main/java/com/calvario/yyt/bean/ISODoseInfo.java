/*
 * Holds one isodose line's level, name, ARGB colour and selection flag, and turns it into the JSON
 * object the web page expects.
 */
package com.calvario.yyt.bean;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条等剂量线：剂量等级、名称、颜色和是否选中。
 */
public class ISODoseInfo {

    private int level;
    private String name;
    private int color;
    /**
     * Starts unselected, and only setState changes it.
     */
    private boolean state = false;

    /**
     * 转成网页isodosesSelectChanged所用的对象，键名与网页给出的数据相同，颜色去掉alpha。
     */
    public JSONObject convertToJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("isoDoseLevel", level);
            json.put("isoDoseLevelName", name);
            // The colour is written as an [r, g, b] array of 0–255 values, so 0xFFFF8000 becomes
            // [255, 128, 0] and the alpha byte is dropped.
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

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
