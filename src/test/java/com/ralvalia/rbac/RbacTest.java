/*
 * Exercises role and permission management through the HTTP endpoints, checking each change both
 * in the database and in Redis. Roles and permissions are added through the API and their ids read
 * back by name. Bindings between roles, users and permissions are checked in the issued token, in
 * the role-permission table and in the role:permissions:<roleId> sets. The initcache endpoints are
 * tested by writing a binding straight to the table, flushing Redis and letting them rebuild the
 * cache from the database.
 */
package com.ralvalia.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvalia.ApiTest;
import com.ralvalia.common.response.R;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class RbacTest extends ApiTest {

    /**
     * The role is created through the API, and its id is then read from the table by name.
     */
    private long addRole(String name) throws Exception {
        call(HttpMethod.POST, "/role", Map.of("name", name), null);
        return jdbc.queryForObject("SELECT id FROM role WHERE name = ?", Long.class, name);
    }

    private long addPermission(String name, String pattern) throws Exception {
        call(HttpMethod.POST, "/permission", Map.of("name", name, "pattern", pattern), null);
        return jdbc.queryForObject("SELECT id FROM permission WHERE name = ?", Long.class, name);
    }

    /**
     * Ids in the Redis sets are strings, so the tests compare them with String.valueOf.
     */
    private Set<String> members(String key) {
        return redis.opsForSet().members(key);
    }

    @Test
    void rolesAreKeptInTheDatabaseAndTheCache() throws Exception {
        long id = addRole("editor");
        // The new id is 19 decimal digits long, far above the seeded ids 1 and 2.
        assertEquals(19, String.valueOf(id).length());
        // The cached role:<id> value is JSON text that holds the name, so a substring check is
        // enough.
        assertTrue(redis.opsForValue().get("role:" + id).contains("\"editor\""));
        // An update without an id is refused.
        assertEquals("角色ID不能为空", call(HttpMethod.PUT, "/role", Map.of("name", "x"), null).get("message").asText());
        assertEquals(1, call(HttpMethod.PUT, "/role", Map.of("id", id, "name", "writer"), null).get("data").asInt());
        assertEquals("writer", get("/role/" + id, null).get("data").get("name").asText());
        assertTrue(redis.opsForValue().get("role:" + id).contains("\"writer\""));
        // Page 1 with size 2: the total of 3 counts the two seeded roles and the new one, while
        // the list is cut to 2.
        JsonNode page = get("/role/1/2", null).get("data");
        assertEquals(3, page.get("total").asInt());
        assertEquals(2, page.get("list").size());
        assertEquals(3, get("/role/all", null).get("data").size());
        assertEquals(1, call(HttpMethod.DELETE, "/role/" + id, null, null).get("data").asInt());
        assertFalse(redis.hasKey("role:" + id));
    }

    @Test
    void bindingsReachTheTokenAndTheRolePermissionSet() throws Exception {
        long role = addRole("editor");
        long permission = addPermission("users", "/user/{id}");
        long user = register("bob", "bob@example.com", "secret1");
        // Binding without a subjectId is refused with this message.
        assertEquals("Binding.subject must be nonnull",
                call(HttpMethod.POST, "/role/bind/user", Map.of("roleId", role), null).get("message").asText());
        call(HttpMethod.POST, "/role/bind/user", Map.of("roleId", role, "subjectId", user), null);
        // The roles claim lists the default role 1 at index 0 and the bound role, as a string id,
        // at index 1; after unbinding only the default role remains.
        assertEquals(String.valueOf(role), claims(token("bob", "secret1")).get("roles").get(1).asText());
        call(HttpMethod.PUT, "/role/unbind/user", Map.of("roleId", role, "subjectId", user), null);
        assertEquals(1, claims(token("bob", "secret1")).get("roles").size());

        call(HttpMethod.POST, "/role/bind/permission", Map.of("roleId", role, "subjectId", permission), null);
        // A bound permission shows up both in the role's permission list and in the role's Redis
        // set.
        assertEquals(permission, get("/role/" + role + "/permissions", null).get("data").get(0).asLong());
        assertEquals(Set.of(String.valueOf(permission)), members("role:permissions:" + role));
        call(HttpMethod.PUT, "/role/unbind/permission", Map.of("roleId", role, "subjectId", permission), null);
        assertEquals(0, get("/role/" + role + "/permissions", null).get("data").size());
        assertTrue(members("role:permissions:" + role).isEmpty());
    }

    @Test
    void batchBindingsCheckTheOwnerBeforeTheIds() throws Exception {
        long role = addRole("editor");
        long permission = addPermission("users", "/user/{id}");
        // Role 99 does not exist, so its error comes before the empty-id check; for an existing
        // role, an empty list or a missing ids field is refused instead.
        assertEquals("角色不存在", call(HttpMethod.POST, "/role/99/batch/bind/permission", Map.of("ids", List.of()), null).get("message").asText());
        assertEquals("id集合为空", call(HttpMethod.POST, "/role/" + role + "/batch/bind/permission", Map.of("ids", List.of()), null).get("message").asText());
        // The same order holds from the permission side with an unknown permission id.
        assertEquals("权限不存在不存在", call(HttpMethod.POST, "/permission/1234567890123456789/batch/bind/role",
                Map.of("ids", List.of()), null).get("message").asText());
        assertEquals("id集合为空", call(HttpMethod.POST, "/permission/" + permission + "/batch/bind/role", Map.of(), null).get("message").asText());

        assertEquals(1, call(HttpMethod.POST, "/role/" + role + "/batch/bind/permission", Map.of("ids", List.of(permission)), null).get("data").asInt());
        assertEquals(Set.of(String.valueOf(permission)), members("role:permissions:" + role));
        // Binding the permission to role 1 and the test role answers 1, not the number of ids, and
        // the role bound above is not doubled: the permission then lists exactly 2 roles.
        assertEquals(1, call(HttpMethod.POST, "/permission/" + permission + "/batch/bind/role", Map.of("ids", List.of(1, role)), null).get("data").asInt());
        // Binding from the permission side also fills the set of each role, here role 1.
        assertEquals(Set.of(String.valueOf(permission)), members("role:permissions:1"));
        assertEquals(2, get("/permission/" + permission + "/roles", null).get("data").size());
        assertEquals(1, call(HttpMethod.DELETE, "/role/" + role + "/batch/unbind/permission", Map.of("ids", List.of(permission)), null).get("data").asInt());
        assertTrue(members("role:permissions:" + role).isEmpty());
        assertEquals(1, call(HttpMethod.DELETE, "/permission/" + permission + "/batch/unbind/role", Map.of("ids", List.of(1, role)), null).get("data").asInt());
        assertTrue(members("role:permissions:1").isEmpty());
        // After unbinding from both sides, no role_permission row is left.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM role_permission", Integer.class));
    }

    @Test
    void initCacheFillsTheRoleAndPermissionSets() throws Exception {
        long role = addRole("editor");
        long permission = addPermission("users", "/user/{id}");
        // The binding goes straight into the table and Redis is flushed, so only the initcache
        // calls can put it into the cache.
        jdbc.update("INSERT INTO role_permission (rid, pid) VALUES (?, ?)", role, permission);
        redis.getRequiredConnectionFactory().getConnection().flushDb();
        call(HttpMethod.POST, "/role/initcache", null, null);
        call(HttpMethod.POST, "/permission/initcache", null, null);
        // role:ids holds the seeded roles 1 and 2 as well as the new one, so the rebuild reads
        // every role from the database.
        assertEquals(Set.of("1", "2", String.valueOf(role)), members("role:ids"));
        assertEquals(Set.of(String.valueOf(permission)), members("role:permissions:" + role));
        assertEquals(Set.of(String.valueOf(permission)), members("permission:ids"));
        // The seeded role's cached JSON carries its seeded name.
        assertTrue(redis.opsForValue().get("role:1").contains("普通用户"));
        assertTrue(redis.opsForValue().get("permission:" + permission).contains("/user/{id}"));
    }

    @Test
    void permissionsWithAnInvalidPatternAreNotStored() throws Exception {
        // Spring path patterns accept {*x} and ** only at the end, so this pattern is rejected,
        // and neither the table nor the cache gets an entry.
        JsonNode invalid = call(HttpMethod.POST, "/permission", Map.of("name", "bad", "pattern", "/a/{*x}/b"), null);
        assertEquals(R.FAILURE, invalid.get("code").asInt());
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM permission", Integer.class));
        assertTrue(redis.keys("permission:*").isEmpty());

        long id = addPermission("users", "/user/{id}");
        // The update with a mid-path ** fails; the valid update after it changes both the row and
        // the cached JSON.
        assertEquals(R.FAILURE, call(HttpMethod.PUT, "/permission", Map.of("id", id, "pattern", "/a/**/b"), null).get("code").asInt());
        assertEquals(1, call(HttpMethod.PUT, "/permission", Map.of("id", id, "name", "people", "pattern", "/people/{id}"), null).get("data").asInt());
        assertEquals("/people/{id}", get("/permission/" + id, null).get("data").get("pattern").asText());
        assertTrue(redis.opsForValue().get("permission:" + id).contains("/people/{id}"));
    }

    @Test
    void permissionsArePagedByNameAndDeleted() throws Exception {
        long users = addPermission("users", "/user/**");
        long roles = addPermission("roles", "/role/**");
        addPermission("rolesAll", "/role/all");
        // The name filter matches part of a name: "role" finds roles and rolesAll but not users,
        // so total and list are both 2.
        JsonNode page = get("/permission/1/10?name=role", null).get("data");
        assertEquals(2, page.get("total").asInt());
        assertEquals(2, page.get("list").size());
        assertEquals(3, get("/permission/all", null).get("data").size());
        assertEquals(1, call(HttpMethod.DELETE, "/permission/" + users, null, null).get("data").asInt());
        assertFalse(redis.hasKey("permission:" + users));
        // Batch delete refuses an empty id list, and for one id it answers 1.
        assertEquals("id集合为空", call(HttpMethod.DELETE, "/permission/batch", Map.of("ids", List.of()), null).get("message").asText());
        assertEquals(1, call(HttpMethod.DELETE, "/permission/batch", Map.of("ids", List.of(roles)), null).get("data").asInt());
        assertEquals(1, get("/permission/all", null).get("data").size());
    }
}
