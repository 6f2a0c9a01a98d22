/*
 * Cache operations for permissions: the implementation stores each permission as JSON under its
 * own key, and initCache writes a whole list in one pass.
 */
package com.ralvalia.rbac.service;

import com.ralvalia.rbac.domain.Permission;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.Collection;
import java.util.List;

public interface PermissionCacheService {

    void add(Permission p) throws JsonProcessingException;

    void delete(Long id);

    void delete(Collection<Long> ids);

    void update(Permission p) throws JsonProcessingException;

    void initCache(List<Permission> permissions) throws JsonProcessingException;
}
