/*
 * MyBatis mapper for roles and for the link rows from roles to users and to permissions, each link
 * carried as a Binding with the role id first. RoleServiceImpl calls it after updating the role
 * cache.
 */
package com.ralvalia.rbac.repo;

import com.ralvalia.rbac.domain.Binding;
import com.ralvalia.rbac.domain.Role;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface RoleRepository {

    int add(Role role);

    int delete(Long id);

    int update(Role role);

    Role get(Long id);

    List<Binding> getRoleUserBindings(List<Long> uids);

    List<Role> getPage(@Param("offset") int offset, @Param("limit") int limit);

    int total();

    List<Role> getAll();

    /**
     * Returns every role-permission link, which initCache uses to rebuild the cached sets.
     */
    List<Binding> getRolePermissionBindings();

    List<Long> loadByUserId(Long uid);

    int bindUser(Binding binding);

    int bindPermission(Binding binding);

    int unbindUser(Binding binding);

    int unbindPermission(Binding binding);

    List<Long> getPermissionIdsByRoleId(@Param("rid") Long rid);

    int batchBindPermission(@Param("bindings") List<Binding> bindings);

    int batchUnBindPermission(@Param("rid") Long rid, @Param("pids") List<Long> pids);
}
