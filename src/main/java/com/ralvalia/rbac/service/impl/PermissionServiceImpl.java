/*
 * Permission service that runs each write against the permission cache and the repository, cache
 * first, so a cache failure such as JsonProcessingException stops the call before the database
 * changes. Role links for a permission are written both to each role's cached permission set in
 * RoleCacheService and to the link rows. Reads and paging go to the repository only.
 */
package com.ralvalia.rbac.service.impl;

import com.ralvalia.common.page.Pagination;
import com.ralvalia.rbac.domain.Binding;
import com.ralvalia.rbac.domain.Permission;
import com.ralvalia.rbac.domain.PermissionCriteria;
import com.ralvalia.rbac.repo.PermissionRepository;
import com.ralvalia.rbac.service.PermissionCacheService;
import com.ralvalia.rbac.service.PermissionService;
import com.ralvalia.rbac.service.RoleCacheService;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("permissionServiceImpl")
public class PermissionServiceImpl implements PermissionService {

    private final PermissionCacheService cache;
    private final PermissionRepository repo;
    /**
     * Needed because binding a permission to roles changes the roles' cached permission sets, not
     * the permission's own cache entry.
     */
    private final RoleCacheService roleCache;

    public PermissionServiceImpl(PermissionCacheService cache, PermissionRepository repo, RoleCacheService roleCache) {
        this.cache = cache;
        this.repo = repo;
        this.roleCache = roleCache;
    }

    @Override
    public int add(Permission p) throws JsonProcessingException {
        cache.add(p);
        return repo.add(p);
    }

    @Override
    public int batchAdd(List<Permission> permissions) {
        // Unlike add, this writes only the database, so the permission cache has no entries for
        // these rows until initCache runs.
        return repo.batchAdd(permissions);
    }

    @Override
    public int delete(Long id) {
        cache.delete(id);
        return repo.delete(id);
    }

    @Override
    public int batchDelete(List<Long> ids) {
        return repo.batchDelete(ids);
    }

    @Override
    public int update(Permission p) throws JsonProcessingException {
        cache.update(p);
        return repo.update(p);
    }

    @Override
    public Permission get(Long id) {
        return repo.get(id);
    }

    @Override
    public void pagination(Pagination<Permission> p, PermissionCriteria c) {
        // The total uses the same criteria as the page, so both describe one filtered set;
        // startOffset from PageHandler gives the first row of p's page.
        p.setTotal(repo.total(c));
        p.setList(repo.getPage(startOffset(p), p.getPageSize(), c));
    }

    @Override
    public List<Permission> getAll() {
        return repo.getAll();
    }

    @Override
    public void initCache() throws JsonProcessingException {
        // Loads every permission from the database and writes them all to Redis in one pass.
        cache.initCache(this.getAll());
    }

    @Override
    public List<Long> getRoleIdsByPermissionId(Long pid) {
        return repo.getRoleIdsByPermissionId(pid);
    }

    /**
     * All bindings are inserted in one transaction, so a runtime exception rolls back the whole
     * batch. Each is added to its role's cached permission set first.
     */
    @Override
    @Transactional
    public int batchBindRole(Long pid, List<Long> rids) {
        // Binding takes the role id first, so pid 7 with rids [1, 2] gives Binding(1, 7) and
        // Binding(2, 7).
        List<Binding> bindings = rids.stream()
                        .map( rid -> new Binding(rid, pid))
                        .collect(Collectors.toList());
        bindings.forEach(roleCache::bindPermission);
        return repo.batchBindRole(bindings);
    }

    /**
     * Runs in one transaction. Removes only the links between pid and the listed roles, from the
     * roles' cached permission sets and from the database.
     */
    @Override
    @Transactional
    public int batchUnBindRole(Long pid, List<Long> rids) {
        rids.forEach(rid -> roleCache.unbindPermission(new Binding(rid, pid)));
        return repo.batchUnBindRole(pid, rids);
    }
}
