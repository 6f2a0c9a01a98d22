/*
 * Stores each permission as JSON under permission:<id> through the string template, and on
 * initCache also records all loaded ids in the permission:ids set through the plain RedisTemplate.
 * Single add, update and delete work on the per-id key only.
 */
package com.ralvalia.rbac.service.impl;

import com.ralvalia.common.util.JsonUtil;
import com.ralvalia.rbac.domain.Permission;
import com.ralvalia.rbac.service.PermissionCacheService;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.SetOperations;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class PermissionCacheServiceImpl extends AbstractStringRedisWrapper<Permission> implements PermissionCacheService {

    private static final String PREFIX = "permission:";
    private static final String IDS = "permission:ids";
    /**
     * Plain RedisTemplate used for the id set, whose members are Long values rather than strings.
     */
    private final RedisTemplate template;

    protected PermissionCacheServiceImpl(StringRedisTemplate stringTemplate, RedisTemplate template) {
        super(stringTemplate);
        this.template = template;
    }

    @Override
    public void add(Permission p) throws JsonProcessingException {
        this.setValue(key(p.getId()), p);
    }

    @Override
    public void delete(Long id) {
        this.del(key(id));
    }

    @Override
    public void delete(Collection<Long> ids) {
        List<String> keys = new ArrayList<>();
        for (Long id : ids) {
            keys.add(key(id));
        }
        this.del(keys);
    }

    @Override
    public void update(Permission p) throws JsonProcessingException {
        // Update is a plain overwrite of the same key, so it reuses add.
        this.add(p);
    }

    @Override
    public void initCache(List<Permission> permissions) throws JsonProcessingException {
        // A null or empty list writes nothing and leaves existing keys alone.
        if(!CollectionUtils.isEmpty(permissions)){
            Map<String, String> map = new HashMap<>();
            int size = permissions.size();
            // ids keeps list order, with index i holding the id of permissions.get(i); three
            // permissions with ids 4, 9 and 12 add those three members in one call.
            Long[] ids = new Long[size];
            for(int i=0; i<size; i++){
                Permission p = permissions.get(i);
                map.put(key(p.getId()), JsonUtil.parse(p));
                ids[i] = p.getId();
            }
            stringTemplate.opsForValue().multiSet(map);

            SetOperations<String, Long> opt = template.opsForSet();
            opt.add(IDS, ids);
        }
    }

    /**
     * Id 5 gives permission:5, and a null id gives permission:null.
     */
    private String key(Long id){
        return PREFIX + id;
    }
}
