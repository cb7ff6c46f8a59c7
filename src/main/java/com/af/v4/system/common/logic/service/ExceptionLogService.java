/*
 * Builds the detail text of a business failure as the type's name, then 业务异常：, then the stack;
 * LOGIC with stack "e" gives "LOGIC业务异常：e".
 */
package com.af.v4.system.common.logic.service;

public class ExceptionLogService {
    public static String getErrorInfo(String stack, BusinessType type) {
        return type + "业务异常：" + stack;
    }

    public enum BusinessType {
        LOGIC
    }
}
