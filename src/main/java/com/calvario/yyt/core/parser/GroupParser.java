/*
 * Turns group-chat responses into group, member and patient objects with fastjson. Each method
 * returns null when the boolean "status" is false and otherwise binds a named part of the
 * response. Parse failures reach the caller, since none of the methods catches anything.
 */
package com.calvario.yyt.core.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.data.PatientMsg;

import java.util.ArrayList;
import java.util.List;

public class GroupParser
{
    /**
     * parse group.
     */
    public static List<GroupItem> parseGroupChats(String json) throws Exception
    {

        List<GroupItem> result = new ArrayList<>();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.parse(json);
        if (obj.getBoolean("status")) {
            JSONArray ja = obj.getJSONArray("list");
            // Re-serializing the "list" array lets parseArray bind every element to GroupItem.
            result = JSONArray.parseArray(ja.toJSONString(),GroupItem.class);
        } else {
            result = null;
        }
        return result;
    }

    public static GroupItem parseGroupItem(String json)throws Exception{
        GroupItem item ;
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.parse(json);
        if (obj.getBoolean("status")) {
            // A single group is taken from the "discussgroup" sub-object.
            item = JSON.toJavaObject(obj.getJSONObject("discussgroup"),GroupItem.class);
        } else {
            item = null;
        }
        return item;
    }

    public static List<Member> parseMembers(String json)throws Exception{
        List<Member> result = new ArrayList<>();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.parse(json);
        if(obj.getBoolean("status")){
            // Members come from a "users" array, not from "list" as in the other list methods
            // here.
            JSONArray ja = obj.getJSONArray("users");
            result = JSONArray.parseArray(ja.toJSONString(),Member.class);
        }else {
            result = null;
        }
        return result;
    }


    /**
     * 获取群信息
     */
    public static GroupItem parseGroupItemBasic(String json)throws Exception {
        GroupItem item = new GroupItem();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.parse(json);
        if(obj.getBoolean("status")){
            // Here the whole response string is bound instead of a sub-object, so GroupItem is
            // filled from the top-level fields; the string is parsed a second time for this.
            item = JSON.parseObject(json,GroupItem.class);
        }else {
            item = null;
        }
        return item;
    }

    /**
     * 获取患者列表
     */
    public static List<PatientMsg> parsePatientList(String  json)throws Exception{
        List<PatientMsg> result = new ArrayList<>();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.parse(json);
        if(obj.getBoolean("status")){
            JSONArray ja = obj.getJSONArray("list");
            result = JSONArray.parseArray(ja.toJSONString(),PatientMsg.class);
        }else {
            result = null;
        }
        return result;
    }



}
