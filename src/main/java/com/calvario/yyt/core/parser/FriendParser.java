/*
 * Turns a friend-list response into FriendItem objects with fastjson, returning null when the
 * boolean "status" is false and otherwise binding each element of the "list" array.
 */
package com.calvario.yyt.core.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvario.yyt.data.FriendItem;

import java.util.ArrayList;
import java.util.List;

public class FriendParser
{
    /**
     * parse friend infos.
     */
   public static List<FriendItem> parseFriendItems(String json) throws Exception {
        List<FriendItem> result = new ArrayList<>();
        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.parse(json);

        if(obj.getBoolean("status")){

            // An empty array yields an empty list, not null.
            JSONArray ja = obj.getJSONArray("list");
            result = JSONArray.parseArray(ja.toJSONString(),FriendItem.class);
        }else{
            result = null;
        }
        return result;
    }


}
