/*
 * Lists the purposes an SMS code can be sent for (bind phone, change phone, login), each with a
 * numeric code and a label, and maps a code back to its constant.
 */
package com.ralvalia.message.sms;

import com.ralvalia.common.exception.BizException;

public enum Action {
    BUNDLE(0, "绑定手机号"),
    CHANGE(1, "修改手机号"),
    LOGIN(2, "登录");

    private final int code;

    private final String action;

    Action(int code, String action) {
        this.code = code;
        this.action = action;
    }

    /**
     * Overloads the implicit valueOf(String) by scanning every constant; a code such as 5 matches
     * none and throws BizException, so null is never returned.
     */
    public static Action valueOf(int code) {
        var instances = Action.values();
        for (var instance : instances) {
            if (instance.getCode() == code) {
                return instance;
            }
        }
        throw new BizException("无效的枚举值[" + code + "]");
    }

    public int getCode() {
        return code;
    }

    public String getAction() {
        return action;
    }
}
