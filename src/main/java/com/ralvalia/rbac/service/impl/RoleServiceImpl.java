/*
 * Role service that pairs the repository with the role cache: add, update, delete and permission
 * bind or unbind change Redis first and then the database, so a cache exception stops the call
 * before any row changes. User links, get, paging and lookups use the repository alone.
 */
package com.ralvalia.rbac.service.impl;

import com.ralvalia.common.page.Pagination;
import com.ralvalia.rbac.domain.Binding;
import com.ralvalia.rbac.domain.Role;
import com.ralvalia.rbac.repo.RoleRepository;
import com.ralvalia.rbac.service.RoleCacheService;
import com.ralvalia.rbac.service.RoleService;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("roleService")
public class RoleServiceImpl implements RoleService {

    private final RoleRepository repo;
    private final RoleCacheService cache;

    /**
     * Takes the concrete RoleCacheServiceImpl but stores it as the interface.
     */
    public RoleServiceImpl(RoleRepository repo, RoleCacheServiceImpl cache) {
        this.repo = repo;
        this.cache = cache;
    }

    @Override
    public int add(Role r) throws JsonProcessingException {
        cache.add(r);
        return repo.add(r);
    }

    @Override
    public int delete(Long id) {
        cache.delete(id);
        return repo.delete(id);
    }

    @Override
    public int update(Role r) throws JsonProcessingException {
        cache.update(r);
        return repo.update(r);
    }

    @Override
    public Role get(Long id) {
        // Reads the database, not the role cache.
        return repo.get(id);
    }

    @Override
    public void pagination(Pagination<Role> p) {
        // The total is counted before the page is read; startOffset from PageHandler picks the
        // first row of p's page.
        p.setTotal(repo.total());
        p.setList(repo.getPage(startOffset(p), p.getPageSize()));
    }

    @Override
    public List<Long> loadByUserId(Long id) {
        return repo.loadByUserId(id);
    }

    @Override
    public List<Binding> getRoleUserBindings(List<Long> uids) {
        return repo.getRoleUserBindings(uids);
    }

    @Override
    public int bindUser(Binding b) {
        // User links have no cache here, so binding and unbinding users touch only the database.
        return repo.bindUser(b);
    }

    @Override
    public int bindPermission(Binding b) {
        // The member is added to role:permissions:<roleId> before the row is inserted.
        cache.bindPermission(b);
        return repo.bindPermission(b);
    }

    @Override
    public int unbindUser(Binding b) {
        return repo.unbindUser(b);
    }

    @Override
    public int unbindPermission(Binding b) {
        cache.unbindPermission(b);
        return repo.unbindPermission(b);
    }

    @Override
    public void initCache() throws JsonProcessingException {
        // Roles are loaded first, then links; initPermissionBindings clears all role:permissions
        // sets before refilling them, so links removed in the database also disappear from the
        // cache.
        cache.initCache(repo.getAll());
        cache.initPermissionBindings(repo.getRolePermissionBindings());
    }

    @Override
    public List<Long> getPermissionIdsByRoleId(Long rid) {
        return repo.getPermissionIdsByRoleId(rid);
    }

    @Override
    public List<Role> getAll() {
        return repo.getAll();
    }

    /**
     * Inserted in one transaction as Binding(rid, pid), with the role first. Each is added to the
     * cached role:permissions set before the rows are written, as in bindPermission.
     */
    @Override
    @Transactional
    public int batchBindPermission(Long rid, List<Long> pids) {
        // Role rid 3 with pids [7, 8] gives Binding(3, 7) and Binding(3, 8).
        List<Binding> bindings = pids.stream()
                .map( pid -> new Binding(rid, pid))
                .collect(Collectors.toList());
        bindings.forEach(cache::bindPermission);
        return repo.batchBindPermission(bindings);
    }

    /**
     * Runs in one transaction. Removes the role's links to the listed permissions from the cached
     * set, then from the database.
     */
    @Override
    @Transactional
    public int batchUnBindPermission(Long rid, List<Long> pids) {
        // Each pid becomes Binding(rid, pid) only to name the set member to remove.
        pids.forEach(pid -> cache.unbindPermission(new Binding(rid, pid)));
        return repo.batchUnBindPermission(rid, pids);
    }
}
