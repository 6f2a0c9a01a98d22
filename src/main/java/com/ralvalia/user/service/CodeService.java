package com.ralvalia.user.service;

import java.util.concurrent.TimeUnit;

public interface CodeService {

    /**
     * 缓存验证码到Redis
     *
     * @param key     缓存key
     * @param code    验证码
     * @param timeout 失效时间
     * @param unit    时间单位
     */
    void cacheCode(String key, String code, long timeout, TimeUnit unit);

    /**
     * Int codes are stored as their decimal string, so leading zeros are lost.
     */
    void cacheCode(String key, int code, long timeout, TimeUnit unit);

    void cacheCode(String key, int code);

    void cacheCode(String key, String code);

    /**
     * Returns null when the key is missing or has expired.
     */
    String getCode(String key);

}
