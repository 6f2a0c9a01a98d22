package com.ralvalia.common.response;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Response envelope: code, message and data.
 */
@Data
@NoArgsConstructor
public class R<T> {

    public static final int SUCCESS = 200;
    public static final int FAILURE = 400;
    public static final int UNAUTHORIZED = 401;
    public static final int ERROR = 500;

    private int code = SUCCESS;

    private String message = "success";

    private T data;

    public R(T data) {
        this.data = data;
    }

    public static <T> R<T> fail(int code, String message) {
        R<T> r = new R<>();
        r.setCode(code);
        r.setMessage(message);
        return r;
    }
}
