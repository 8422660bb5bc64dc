/*
 * Binds an entire account response to Account with fastjson, with no status check or error
 * handling.
 */
package com.calvario.yyt.core.parser;

import com.alibaba.fastjson.JSON;
import com.calvario.yyt.bean.Account;

public class UserParser
{
    /**
     * parse account.
     */
    public static Account parseAccount(String json)
    {
        Account result = JSON.parseObject(json, Account.class);
        return result;
    }


}
