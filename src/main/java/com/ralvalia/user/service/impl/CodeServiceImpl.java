/*
 * Stores and reads verification codes as Redis strings through StringRedisTemplate's value
 * operations. Every overload funnels into the four-argument cacheCode. The int overloads convert
 * the code with String.valueOf, and the overloads without a timeout default the expiry to 600
 * seconds.
 */
package com.ralvalia.user.service.impl;

import com.ralvalia.user.service.CodeService;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.stereotype.Service;

@Service
public class CodeServiceImpl implements CodeService {

    /**
     * Measured in seconds; cacheCode(key, code) pairs it with TimeUnit.SECONDS.
     */
    private static final int DEFAULT_TIMEOUT = 600;  // 10分钟

    private final ValueOperations<String, String> ops;

    public CodeServiceImpl(StringRedisTemplate template) {
        ops = template.opsForValue();
    }

    @Override
    public void cacheCode(String key, String code, long timeout, TimeUnit unit) {
        // Setting with a timeout overwrites any existing value for the key and restarts its
        // expiry.
        ops.set(key, code, timeout, unit);
    }

    @Override
    public void cacheCode(String key, int code, long timeout, TimeUnit unit) {
        cacheCode(key, String.valueOf(code), timeout, unit);
    }

    @Override
    public void cacheCode(String key, int code) {
        cacheCode(key, String.valueOf(code));
    }

    @Override
    public void cacheCode(String key, String code) {
        cacheCode(key, code, DEFAULT_TIMEOUT, TimeUnit.SECONDS);
    }

    @Override
    public String getCode(String key) {
        // Returns null when the key has expired or was never set.
        return ops.get(key);
    }
}
