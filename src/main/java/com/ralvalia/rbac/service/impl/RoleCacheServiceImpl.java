/*
 * Caches roles in Redis: each role as JSON under role:<id>, every cached id in the role:ids set,
 * and each role's permission ids in the set role:permissions:<id>. add writes the JSON and the id,
 * and delete removes all three entries for that role. initCache and initPermissionBindings rebuild
 * the cache from full lists that RoleServiceImpl.initCache loads from the database.
 */
package com.ralvalia.rbac.service.impl;

import com.ralvalia.common.util.JsonUtil;
import com.ralvalia.rbac.domain.Binding;
import com.ralvalia.rbac.domain.Role;
import com.ralvalia.rbac.service.RoleCacheService;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.SetOperations;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("roleCacheService")
public class RoleCacheServiceImpl extends AbstractStringRedisWrapper<Role> implements RoleCacheService {

    /**
     * Plain RedisTemplate used for the sets, whose members are Long ids.
     */
    private final RedisTemplate template;
    private static final String PREFIX = "role:";
    private static final String IDS = "role:ids";
    private static final String ROLE_PERMISSIONS = "role:permissions:";


    protected RoleCacheServiceImpl(StringRedisTemplate stringTemplate, RedisTemplate template) {
        super(stringTemplate);
        this.template = template;
    }

    @Override
    public void add(Role r) throws JsonProcessingException {
        this.setValue(key(r.getId()), r);
        // Adding an id that is already in role:ids leaves the set unchanged, so update can reuse
        // add.
        template.opsForSet().add(IDS, r.getId());
    }

    @Override
    public void delete(Long id) {
        // Removing the permission set together with the role leaves no stale role:permissions
        // entry for a deleted id.
        this.del(List.of(key(id), ROLE_PERMISSIONS + id));
        template.opsForSet().remove(IDS, id);
    }

    @Override
    public void update(Role r) throws JsonProcessingException {
        this.add(r);
    }

    @Override
    public Role get(Long id) throws JsonProcessingException {
        return this.get(key(id), Role.class);
    }

    private String key(Long id){
        return PREFIX + id;
    }

    @Override
    public void bindPermission(Binding b) {
        SetOperations<String, Long> set = template.opsForSet();
        // A set ignores duplicates, so binding the same pair twice keeps one member.
        set.add(ROLE_PERMISSIONS + b.getRoleId(), b.getSubjectId());
    }

    @Override
    public void unbindPermission(Binding b) {
        SetOperations<String, Long> set = template.opsForSet();
        set.remove(ROLE_PERMISSIONS + b.getRoleId(), b.getSubjectId());
    }

    @Override
    public void initPermissionBindings(List<Binding> bindings) {
        // Every key matching role:permissions:* is removed first, so a role with no bindings left
        // ends up with no set at all.
        this.del(stringTemplate.keys(ROLE_PERMISSIONS + "*"));
        if(!CollectionUtils.isEmpty(bindings)){
            SetOperations<String, Long> set = template.opsForSet();
            // Grouping by role id turns bindings (1,4), (1,5) and (2,4) into role 1 -> [4, 5] and
            // role 2 -> [4].
            Map<Long, List<Binding>> map = bindings.stream()
                    .collect(Collectors.groupingBy(Binding::getRoleId));

            for(Map.Entry<Long, List<Binding>> entry : map.entrySet()){
                Long key = entry.getKey();
                List<Binding> values = entry.getValue();
                if(!CollectionUtils.isEmpty(values)){
                    int size = values.size();
                    Long[] ids = new Long[size];
                    for(int i=0; i<size; i++){
                        ids[i] = values.get(i).getSubjectId();
                    }
                    // One add per role with all its ids, into sets emptied above, so ids missing
                    // from the bindings are not kept.
                    set.add(ROLE_PERMISSIONS + key, ids);
                }
            }
        }
    }

    @Override
    public void initCache(List<Role> roles) throws JsonProcessingException {
        // A null or empty list changes nothing; otherwise role:ids members that are missing from
        // the list stay, since the set is only added to.
        if(!CollectionUtils.isEmpty(roles)){
            Map<String, String> map = new HashMap<>();
            int size = roles.size();
            Long[] ids = new Long[size];
            for(int i=0; i<size; i++){
                Role r = roles.get(i);
                map.put(key(r.getId()), JsonUtil.parse(r));
                ids[i] = r.getId();
            }
            this.multiSet(map);
            SetOperations<String, Long> set = template.opsForSet();
            set.add(IDS, ids);
        }
    }
}
