package com.calvario.yyt.data;

/**
 * 版本检查（/api/version）的返回，由VersionParser用fastjson整体绑定。
 */
public class UpdateInfo {
}
