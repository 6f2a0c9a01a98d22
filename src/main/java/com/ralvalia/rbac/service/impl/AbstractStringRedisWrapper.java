/*
 * Base for Redis caches that keep values of type V as JSON strings through a StringRedisTemplate,
 * which subclasses also use directly.
 */
package com.ralvalia.rbac.service.impl;

import com.ralvalia.common.util.JsonUtil;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.Collection;
import java.util.Map;

import org.springframework.data.redis.core.StringRedisTemplate;

public abstract class AbstractStringRedisWrapper<V> {

    protected final StringRedisTemplate stringTemplate;

    protected AbstractStringRedisWrapper(StringRedisTemplate stringTemplate){
        this.stringTemplate = stringTemplate;
    }

    /**
     * Serializes with JsonUtil.parse, so a serialization failure escapes as
     * JsonProcessingException before anything is written.
     */
    protected void setValue(String key, V value) throws JsonProcessingException {
        stringTemplate.opsForValue().set(key, JsonUtil.parse(value));
    }

    protected void del(String key){
        stringTemplate.delete(key);
    }

    protected void del(Collection<String> keys){
        stringTemplate.delete(keys);
    }

    protected String get(String key){
        return stringTemplate.opsForValue().get(key);
    }

    /**
     * Reads the raw string, then JsonUtil.convert turns it into clazz.
     */
    protected V get(String key, Class<V> clazz) throws JsonProcessingException {
        return JsonUtil.convert(this.get(key), clazz);
    }

    /**
     * Values must already be JSON strings; all pairs are sent in one command.
     */
    protected void multiSet(Map<String, String> map){
        stringTemplate.opsForValue().multiSet(map);
    }
}
