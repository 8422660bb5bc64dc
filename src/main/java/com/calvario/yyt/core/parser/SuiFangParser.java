/*
 * Binds server responses to the SuiFang item classes and MedicalRec with fastjson. Every method
 * checks the boolean "status" and returns null when it is false; otherwise it binds the "list"
 * array to the element class. A true status without "list" fails with a NullPointerException.
 * parseAllSuiFangListItems also binds each issue's nested "list" array as SuiFangGroupItem objects
 * and attaches that list to the matching issue. The methods are static, share no state, and let
 * every parse error propagate.
 */
package com.calvario.yyt.core.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.SuiFangContentItem;
import com.calvario.yyt.data.SuiFangGroupItem;
import com.calvario.yyt.data.SuiFangIssueItem;
import com.calvario.yyt.data.SuiFangMrPlanItem;
import com.calvario.yyt.data.SuiFangNodeItem;
import com.calvario.yyt.data.SuiFangProjectItem;
import com.calvario.yyt.data.SuiFangRecordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 随访数据处理
 */
public class SuiFangParser {

    public static List<SuiFangIssueItem> parseAllSuiFangListItems(String resultJson) throws Exception {
        List<SuiFangIssueItem> result = new ArrayList<>();
        List<SuiFangGroupItem> results = new ArrayList<>();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(resultJson);
        if (obj.getBoolean("status")) {
            // The issues are bound first, so result.get(i) below is the issue built from the i-th
            // raw element; parseArray keeps the array order.
            result = JSONArray.parseArray(obj.getJSONArray("list").toJSONString(), SuiFangIssueItem.class);
            JSONArray ja = obj.getJSONArray("list");
            for (int i = 0; i < ja.size(); i++) {
                results.clear();
                JSONObject jsonObject = ja.getJSONObject(i);
                // Every issue element must carry its own nested "list" array; without one,
                // getJSONArray returns null and toJSONString throws a NullPointerException.
                results = JSONArray.parseArray(jsonObject.getJSONArray("list").toJSONString(), SuiFangGroupItem.class);
                result.get(i).setList(results);
            }
        } else {
            result = null;
        }
        return result;
    }


    /**
     * 随访项目
     */
    public static List<SuiFangIssueItem> parseSuiFangIssueItems(String resultJson) throws Exception {
        List<SuiFangIssueItem> result = new ArrayList<>();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(resultJson);
        if (obj.getBoolean("status")) {
            // Only the top-level issues are bound here; nested "list" arrays are not processed
            // separately, unlike in parseAllSuiFangListItems.
            result = JSONArray.parseArray(obj.getJSONArray("list").toJSONString(), SuiFangIssueItem.class);

        } else {
            result = null;
        }
        return result;
    }

    /**
     * 随访人群
     */
    public static List<SuiFangGroupItem> parseSuiFangGroupItems(String resultJson) throws Exception {
        List<SuiFangGroupItem> result = new ArrayList<>();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(resultJson);
        if (obj.getBoolean("status")) {
            result = JSONArray.parseArray(obj.getJSONArray("list").toJSONString(), SuiFangGroupItem.class);

        } else {
            result = null;
        }
        return result;
    }

    /**
     * 解析病历列表
     */
    public static List<MedicalRec> parseMedicalRecs(String json) throws Exception {
        List<MedicalRec> result = new ArrayList<>();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(json);
        if (obj.getBoolean("status")) {
            JSONArray ja = obj.getJSONArray("list");
            // Unlike MedicalRecParser.parseMedicalRecs, no "total" is consulted, so an empty
            // "list" gives an empty list directly.
            result = JSONArray.parseArray(ja.toJSONString(), MedicalRec.class);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * parse Projects  infos.
     */
    public static List<SuiFangProjectItem> parseProjects(String json) throws Exception {
        List<SuiFangProjectItem> result = new ArrayList<>();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(json);

        if (obj.getBoolean("status")) {

            JSONArray ja = obj.getJSONArray("list");
            // This and the following list methods share the same envelope handling and differ only
            // in the element class they bind.
            result = JSONArray.parseArray(ja.toJSONString(), SuiFangProjectItem.class);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * parse Nodes  infos.
     */
    public static List<SuiFangNodeItem> parseNodes(String json) throws Exception {
        List<SuiFangNodeItem> result = new ArrayList<>();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(json);

        if (obj.getBoolean("status")) {

            JSONArray ja = obj.getJSONArray("list");
            result = JSONArray.parseArray(ja.toJSONString(), SuiFangNodeItem.class);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * parse MrPlans  infos.
     */
    public static List<SuiFangMrPlanItem> parseMrPlans(String json) throws Exception {
        List<SuiFangMrPlanItem> result = new ArrayList<>();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(json);

        if (obj.getBoolean("status")) {

            JSONArray ja = obj.getJSONArray("list");
            result = JSONArray.parseArray(ja.toJSONString(), SuiFangMrPlanItem.class);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * parse Records  infos.
     */

    public static List<SuiFangRecordItem> parseRecords(String json) throws Exception {
        List<SuiFangRecordItem> result = new ArrayList<>();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(json);

        if (obj.getBoolean("status")) {

            JSONArray ja = obj.getJSONArray("list");
            result = JSONArray.parseArray(ja.toJSONString(), SuiFangRecordItem.class);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * parse Content  infos.
     */
    public static List<SuiFangContentItem> parseContent(String json) throws Exception {
        List<SuiFangContentItem> result = new ArrayList<>();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(json);

        if (obj.getBoolean("status")) {

            JSONArray ja = obj.getJSONArray("list");
            // An empty "list" array gives an empty content list, while a false status gives null.
            result = JSONArray.parseArray(ja.toJSONString(), SuiFangContentItem.class);
        } else {
            result = null;
        }
        return result;

    }


}
