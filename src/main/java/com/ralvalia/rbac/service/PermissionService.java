/*
 * Permission operations for callers: CRUD, paging by criteria, cache loading and linking one
 * permission to many roles. The implementation writes the Redis cache before the database on add,
 * update, delete, bind and unbind.
 */
package com.ralvalia.rbac.service;

import com.ralvalia.common.page.PageHandler;
import com.ralvalia.common.page.Pagination;
import com.ralvalia.rbac.domain.Permission;
import com.ralvalia.rbac.domain.PermissionCriteria;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.List;

public interface PermissionService extends PageHandler {

    int add(Permission p) throws JsonProcessingException;

    int batchAdd(List<Permission> permissions);

    int delete(Long id);

    int batchDelete(List<Long> ids);

    int update(Permission p) throws JsonProcessingException;

    Permission get(Long id);

    /**
     * Fills p with the total and one page of the permissions that match c.
     */
    void pagination(Pagination<Permission> p, PermissionCriteria c);

    List<Permission> getAll();

    void initCache() throws JsonProcessingException;

    List<Long> getRoleIdsByPermissionId(Long pid);

    int batchBindRole(Long pid, List<Long> rids);

    int batchUnBindRole(Long pid, List<Long> rids);
}
