/*
 * Turns consultation-related server responses into data objects with fastjson. Every method except
 * the detail one reads a boolean "status" first and returns null when it is false, so callers can
 * tell a refused request from an empty result. Lists are bound by re-serializing the "list" array
 * into the element class, and single objects come from a named sub-object. The methods are static
 * and share no state.
 */
package com.calvario.yyt.core.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calvario.yyt.R;
import com.calvario.yyt.ResourceManage;
import com.calvario.yyt.data.CUser;
import com.calvario.yyt.data.Expertgroup;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.HuiZhenItem;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.exception.MedicalRecException;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;

public class ConsultationParser
{
    public static List<HuiZhenItem> parseConsultation(String s) throws Exception
    {
        try
        {
            List<HuiZhenItem> result = new ArrayList<>();
            com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.parse(s);
            // getBoolean yields a Boolean that is unboxed here, so a response lacking "status"
            // throws a NullPointerException, which the catch below does not translate.
            if (obj.getBoolean("status")) {
                int total = obj.getInteger("total");
                // A total of 0 skips reading "list" and returns the empty ArrayList, so
                // {"status":true,"total":0} gives [] while a false status gives null.
                if(total!=0){
                    JSONArray ja = obj.getJSONArray("list");
                    // Re-serializing the array lets parseArray bind every element to HuiZhenItem
                    // in one call.
                    result = JSONArray.parseArray(ja.toJSONString(),HuiZhenItem.class);
                }
            } else {
                result = null;
            }
            return result;
        }catch (JSONException e){
            e.printStackTrace();
            KJLoger.exception(e);
            // Only fastjson's JSONException is turned into a MedicalRecException with the
            // localized parse-error text; the original is logged, not chained.
            throw new MedicalRecException(ResourceManage.create().getString(R.string.data_parse_error));
        }

    }

    public static HuiZhenItem parseConcultationDetail(String s)throws Exception{

        HuiZhenItem item;
        // The whole string is bound to HuiZhenItem with no status check.
        item = JSON.parseObject(s,HuiZhenItem.class);
        return item;
    }
    public static MedicalRec parseConsultationMedical(String s ){
        MedicalRec medicalRecItem = new MedicalRec();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.parse(s);

        if(obj.getBoolean("status")){
            // The record is taken from the "mrecord" sub-object.
            medicalRecItem = JSON.toJavaObject(obj.getJSONObject("mrecord"),MedicalRec.class);
        }else{
            medicalRecItem = null;
        }
        return medicalRecItem;
    }

    public static GroupItem parseConsultationDiscussgroup(String s ){
        GroupItem groupItem = new GroupItem();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.parse(s);

        if(obj.getBoolean("status")){
            groupItem = JSON.toJavaObject(obj.getJSONObject("discussgroup"),GroupItem.class);
        }else{
            groupItem = null;
        }
        return groupItem;
    }


    public static Expertgroup parseConsultationExpertgroup(String s ){
        Expertgroup expertgroupItem = new Expertgroup();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.parse(s);

        if(obj.getBoolean("status")){
            expertgroupItem = JSON.toJavaObject(obj.getJSONObject("expertgroup"),Expertgroup.class);
        }else{
            expertgroupItem = null;
        }
        return expertgroupItem;
    }
    public static List<Expertgroup> parseConsultationGroup(String s ){
        List<Expertgroup> result = new ArrayList<>();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.parse(s);

        if(obj.getBoolean("status")){

            JSONArray ja = obj.getJSONArray("list");
            // No total is consulted here, so "list" must be present whenever status is true.
            result = JSONArray.parseArray(ja.toJSONString(),Expertgroup.class);
        }else{
            result = null;
        }
        return result;
    }
    public static List<CUser> parseConsultationGroupDetail(String s ){
        List<CUser> result = new ArrayList<>();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.parse(s);

        if(obj.getBoolean("status")){

            JSONArray ja = obj.getJSONArray("list");
            // This method and the next read the same "list" key and differ only in the element
            // class, CUser here and Member below.
            result = JSONArray.parseArray(ja.toJSONString(),CUser.class);
        }else{
            result = null;
        }
        return result;
    }
    public static List<Member> parseConsultationGroupDetailMembers(String s ){
        List<Member> result = new ArrayList<>();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.parse(s);

        if(obj.getBoolean("status")){

            JSONArray ja = obj.getJSONArray("list");
            result = JSONArray.parseArray(ja.toJSONString(),Member.class);
        }else{
            result = null;
        }
        return result;
    }

}
