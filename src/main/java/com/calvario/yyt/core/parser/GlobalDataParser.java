/*
 * Builds key/value pairs and a display tree from server responses that wrap their data in a
 * boolean "status" and a "list" array. The three pair methods use org.json. When status is false
 * they show the server's "msg" through a toast. They always return a list, which is empty or only
 * partly filled when parsing fails. The tree method uses fastjson and hands each entry to
 * constainsList, which descends recursively through nested "list" arrays so the TreeNode children
 * mirror the JSON hierarchy.
 */
package com.calvario.yyt.core.parser;

import android.content.Context;
import android.util.Log;

import com.calvario.yyt.bean.KeyValuePair;
import com.calvario.yyt.utils.IconTreeItemHolder;
import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

public class GlobalDataParser
{
    public static final String TAG="GlobalDataParser";

    public static List<KeyValuePair> parseArrayTypeData(String json,boolean isSwapped) {
        List<KeyValuePair> result = new ArrayList<KeyValuePair>();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.getBoolean("status")) {
                JSONArray ja = obj.getJSONArray("list");
                for (int i = 0, count = ja.length(); i < count; i++) {
                    JSONObject subObj = ja.getJSONObject(i);
                    // Every key of every entry becomes a pair, so an entry with three keys
                    // contributes three pairs.
                    Iterator<String> iter = subObj.keys();
                    while(iter.hasNext()) {
                        String key,value;
                        // isSwapped only decides the constructor argument order: for
                        // {"1":"Surgery"}, false builds KeyValuePair("Surgery","1") and true
                        // builds KeyValuePair("1","Surgery").
                        if(isSwapped){
                            value = iter.next();
                            key = subObj.getString(value);
                        }else{
                            key = iter.next();
                            value = subObj.getString(key);
                        }
                        KeyValuePair kv = new KeyValuePair(value,key);
                        result.add(kv);
                    }
                }
            } else {
                // A false status gives a toast of the server's "msg" and an empty list; getString
                // throws if "msg" is absent, and the catch below absorbs that.
                ViewInject.toast(obj.getString("msg"));
            }
        } catch (Exception e) {
            // Catching Exception rather than JSONException means any failure inside the loop is
            // logged and absorbed.
            e.printStackTrace();
            KJLoger.exception(e);
        } finally {
            // any failure still yields the pairs parsed so far
            return result;
        }
    }

    //获取所有的子
    @SuppressWarnings("finally")
    public static List<KeyValuePair> parseAllValue(String json) {
        List<KeyValuePair> result = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.getBoolean("status")) {
                JSONArray ja = obj.getJSONArray("list");
                for (int i = 0, count = ja.length(); i < count; i++) {
                    JSONObject subObj = ja.getJSONObject(i);
                    // getString throws JSONException when "dtid" or "dtdeptname" is missing, which
                    // stops the loop and returns only the pairs built before that entry.
                    String dtid = subObj.getString("dtid");
                    String dtdeptname = subObj.getString("dtdeptname");
                    KeyValuePair kv = new KeyValuePair();
                    kv.setKey(dtid);
                    kv.setValue(dtdeptname);
                    result.add(kv);
                }
            } else {
                ViewInject.toast(obj.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            KJLoger.exception(e);
        } finally {
            // Returning from finally discards any exception the catch above did not handle, so
            // even a non-JSON runtime failure ends with the partial list instead of propagating.
            return result;
        }
    }
    @SuppressWarnings("finally")
    public static List<KeyValuePair> parseValues(String json) {
        List<KeyValuePair> result = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.getBoolean("status")) {
                JSONArray ja = obj.getJSONArray("list");
                for (int i = 0, count = ja.length(); i < count; i++) {
                    JSONObject subObj = ja.getJSONObject(i);
                    // Same layout as parseAllValue, but reading the generic "id" and "name"
                    // fields.
                    String dtid = subObj.getString("id");
                    String dtdeptname = subObj.getString("name");
                    KeyValuePair kv = new KeyValuePair();
                    kv.setKey(dtid);
                    kv.setValue(dtdeptname);
                    result.add(kv);
                }
            } else {
                ViewInject.toast(obj.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            KJLoger.exception(e);
        } finally {
            return result;
        }
    }
    public static TreeNode parseTreeValues(String json,Context context) {
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(json);
        // The root is created before the status check, so a false status returns an empty root
        // rather than null.
        TreeNode treeroot = TreeNode.root();
        if (obj.getBoolean("status")) {
            com.alibaba.fastjson.JSONArray ja = obj.getJSONArray("list");
            for (int i = 0; i < ja.size(); i++) {
                com.alibaba.fastjson.JSONObject subObj = ja.getJSONObject(i);
                String name = subObj.getString("name");
                String id = subObj.getString("id");
                // Each node pairs the display name with its id; e.g.
                // {"id":"1","name":"A","list":[{"id":"2","name":"B"}]} becomes root → A(1) → B(2)
                // once the recursive call below has run.
                TreeNode tree = new TreeNode(new IconTreeItemHolder.IconTreeItem(name,id));
                treeroot.addChildren(tree);
                constainsList(subObj,tree);
            }
        }
        return treeroot;
    }
    /**
     * Recursion depth follows the JSON nesting depth; an object without a "list" key, or any value
     * that is not a fastjson JSONObject, ends that branch.
     */
    public static void constainsList(Object s,TreeNode treeNode){
        if (s instanceof com.alibaba.fastjson.JSONObject) {
            if (((com.alibaba.fastjson.JSONObject) s).containsKey("list")) {
                com.alibaba.fastjson.JSONArray arrays = ((com.alibaba.fastjson.JSONObject) s).getJSONArray("list");
                for (int j = 0; j < arrays.size(); j++) {
                    com.alibaba.fastjson.JSONObject arrclass = arrays.getJSONObject(j);
                    String arrname = arrclass.getString("name");
                    String arrid = arrclass.getString("id");
                    TreeNode tree = new TreeNode(new IconTreeItemHolder.IconTreeItem(arrname, arrid));
                    treeNode.addChild(tree);
                    constainsList(arrclass,tree);
                    Log.i("constainsListTG","constainsList");
                }
            }
        }
    }

}
