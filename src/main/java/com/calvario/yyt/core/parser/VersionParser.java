/*
 * Binds a whole version-check response to UpdateInfo via fastjson; with no envelope check, parse
 * errors reach the caller.
 */
package com.calvario.yyt.core.parser;

import com.alibaba.fastjson.JSON;
import com.calvario.yyt.data.UpdateInfo;

public class VersionParser
{
    /**
     * parse version.
     */
    public static UpdateInfo parseVersion(String json)
    {
        UpdateInfo result = JSON.parseObject(json, UpdateInfo.class);
        return result;
    }
}
