/*
 * Builds the Chinese message saying a named parameter must not be empty.
 */
package com.ai.bss.infrastructure.constant;

public class ExceptionMsgConsts {

    public static String paramNotNull(String name) {
        return "参数" + name + "不能为空";
    }
}
