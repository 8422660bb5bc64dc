/*
 * Converts medical-record responses into MedicalRec, attachment and imaging item lists with
 * fastjson. Every method except the detail one checks the boolean "status" and returns null when
 * it is false. Otherwise it binds the array under "list" or "pacs". Only the two record-list
 * methods turn fastjson's JSONException into a MedicalRecException with a localized message; the
 * rest let parse errors reach the caller.
 */
package com.calvario.yyt.core.parser;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calvario.yyt.R;
import com.calvario.yyt.ResourceManage;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.YingXiangItem;
import com.calvario.yyt.exception.MedicalRecException;
import com.calvario.yyt.ui.medicalRec.util.AttachmentItem;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;

public class MedicalRecParser
{
    /**
     * parse medical records.
     */
    public static List<MedicalRec> parseMedicalRecs(String json) throws Exception
    {
        try
        {
            List<MedicalRec> result = new ArrayList<>();
            com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.parse(json);
            if (obj.getBoolean("status")) {
                int total = obj.getInteger("total");
                // When total is 0 the list is not read and the empty ArrayList is returned, e.g.
                // {"status":true,"total":0} gives []. getInteger is unboxed, so a response lacking
                // "total" throws a NullPointerException that the catch does not translate.
                if(total!=0){
                    JSONArray ja = obj.getJSONArray("list");
                    result = JSONArray.parseArray(ja.toJSONString(),MedicalRec.class);
                }
            } else {
                result = null;
            }
            return result;
        }catch (JSONException e){
            e.printStackTrace();
            KJLoger.exception(e);
            // The original exception is logged but not chained, so callers see only the localized
            // parse-error text.
            throw new MedicalRecException(ResourceManage.create().getString(R.string.data_parse_error));
        }

    }
    public static List<MedicalRec> parseSearchMedicalRecs(String json) throws Exception {
        try
        {
            List<MedicalRec> result = new ArrayList<>();
            com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.parse(json);
            if(obj.getBoolean("status")){
                // Search results skip the total check, so "list" has to be present whenever status
                // is true.
                JSONArray ja = obj.getJSONArray("list");
                result = JSONArray.parseArray(ja.toJSONString(),MedicalRec.class);
            }else {
                result = null;
            }
            return result;
        }catch (JSONException e){
            e.printStackTrace();
            KJLoger.exception(e);
            throw new MedicalRecException(ResourceManage.create().getString(R.string.data_parse_error));
        }

    }
    public static MedicalRec parseMedicalRecDetail(String json)throws Exception{
        MedicalRec item;
        // The detail response is bound whole, with no status check.
        item = JSON.parseObject(json,MedicalRec.class);
        return item;
    }

    public static List<AttachmentItem> parseMedicalRecAttachment(String json ) throws Exception{

        List<AttachmentItem> result = new ArrayList<>();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.parse(json);
        if(obj.getBoolean("status")){
            JSONArray ja = obj.getJSONArray("list");
            result = JSONArray.parseArray(ja.toJSONString(),AttachmentItem.class);
            // This loop only logs each attachment's images; if an item's getImgs() returns null,
            // size() throws a NullPointerException here.
            for(int i=0;i<result.size();i++){
                for (int j=0;j<result.get(i).getImgs().size();j++){
                    Log.i("ImgsTAG",result.get(i).getImgs().get(j).toString());
                }

            }
        }else {
            result = null;
        }
        return result;
    }

    public static List<YingXiangItem> parseMedicalRecPacs(String json )throws Exception{
        List<YingXiangItem> result = new ArrayList<>();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.parse(json);
        if(obj.getBoolean("status")){
            // Imaging entries arrive under "pacs" here, while parseYingXiangList binds the same
            // class from "list".
            JSONArray ja = obj.getJSONArray("pacs");
            result = JSONArray.parseArray(ja.toJSONString(),YingXiangItem.class);

        }else {
            result = null;
        }
        return result;
    }


    public static List<YingXiangItem> parseYingXiangList(String json)throws Exception {
        List<YingXiangItem> result = new ArrayList<>();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(json);
        if(obj.getBoolean("status")){
            JSONArray ja = obj.getJSONArray("list");
            result = JSONArray.parseArray(ja.toJSONString(),YingXiangItem.class);
        }else {
            result =null;
        }
        return result;
    }

}
