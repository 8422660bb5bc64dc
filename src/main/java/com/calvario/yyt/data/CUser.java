package com.calvario.yyt.data;

/**
 * 会诊专家组成员（ConsultationParser用fastjson绑定），字段与群成员Member相同。
 */
public class CUser extends Member {
}
