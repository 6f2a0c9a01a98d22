/*
 * Redis cache of roles as JSON plus, for each role, a set of bound permission ids; the two init
 * methods rebuild these from lists read from the database.
 */
package com.ralvalia.rbac.service;

import com.ralvalia.rbac.domain.Binding;
import com.ralvalia.rbac.domain.Role;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.List;

public interface RoleCacheService {

    void add(Role r) throws JsonProcessingException;

    void delete(Long id);

    void update(Role r) throws JsonProcessingException;

    Role get(Long id) throws JsonProcessingException;

    void bindPermission(Binding binding);

    void unbindPermission(Binding binding);

    void initCache(List<Role> roles) throws JsonProcessingException;

    void initPermissionBindings(List<Binding> bindings);
}
