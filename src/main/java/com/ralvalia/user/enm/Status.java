/*
 * Review states with their stored integer codes 0, 1 and -1, plus lookup and comparison by raw
 * code.
 */
package com.ralvalia.user.enm;

import com.ralvalia.common.exception.BizException;

public enum Status {

    DEFAULT(0, "待审核"),

    APPROVED(1, "审核通过"),

    REJECTED(-1, "驳回");

    private final int code;

    private final String description;


    Status(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Linear scan over the constants; an unknown code such as 2 throws BizException rather than
     * returning null.
     */
    public static Status valueOf(int code) {
        Status[] values = Status.values();
        for (Status instance : values){
            if (instance.getCode() == code) {
                return instance;
            }
        }

        throw new BizException("无效的枚举值[" + code + "]");
    }

    /**
     * Compares this constant with a raw int code; for example, APPROVED.eqs(1) is true.
     */
    public boolean eqs(int code) {
        return getCode() == code;
    }
}
