/*
 * MyBatis mapper for permission rows and their links to roles, injected into
 * PermissionServiceImpl. The int results are the row counts the statements report. Names given
 * with @Param are the names the mapped statements use for those arguments.
 */
package com.ralvalia.rbac.repo;

import com.ralvalia.rbac.domain.Binding;
import com.ralvalia.rbac.domain.Permission;
import com.ralvalia.rbac.domain.PermissionBound;
import com.ralvalia.rbac.domain.PermissionCriteria;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface PermissionRepository {

    int add(Permission p);

    int batchAdd(List<Permission> permissions);

    int delete(Long id);

    int batchDelete(List<Long> ids);

    int update(Permission p);

    Permission get(Long id);

    List<Permission> getPage(@Param("offset")int offset, @Param("limit")int limit, @Param("c") PermissionCriteria c);

    int total(@Param("c") PermissionCriteria c);

    List<Permission> getAll();

    List<PermissionBound> getAllWithBound(long roleId);

    List<Long> getRoleIdsByPermissionId(@Param("pid") Long pid);

    int batchBindRole(@Param("bindings") List<Binding> bindings);

    /**
     * Deletes only the links between pid and the listed role ids.
     */
    int batchUnBindRole(@Param("pid") Long pid, @Param("rids") List<Long> rids);
}
