/*
 * Role operations for callers: CRUD, paging, user and permission links, and cache loading.
 * Permission bind and unbind, single or batch, also update the role's cached permission set; user
 * links go only to the database.
 */
package com.ralvalia.rbac.service;

import com.ralvalia.common.page.PageHandler;
import com.ralvalia.common.page.Pagination;
import com.ralvalia.rbac.domain.Binding;
import com.ralvalia.rbac.domain.Role;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.List;

public interface RoleService extends PageHandler {

    int add(Role r) throws JsonProcessingException;

    int delete(Long id);

    int update(Role r) throws JsonProcessingException;

    Role get(Long id) throws JsonProcessingException;

    void pagination(Pagination<Role> p);

    List<Long> loadByUserId(Long uid);

    List<Binding> getRoleUserBindings(List<Long> uids);

    int bindUser(Binding b);

    int bindPermission(Binding b);

    int unbindUser(Binding b);

    int unbindPermission(Binding b);

    /**
     * Reloads all roles and all role-permission links into the cache.
     */
    void initCache() throws JsonProcessingException;

    List<Long> getPermissionIdsByRoleId(Long rid);

    List<Role> getAll();

    int batchBindPermission(Long rid, List<Long> pids);

    int batchUnBindPermission(Long rid, List<Long> pids);
}
