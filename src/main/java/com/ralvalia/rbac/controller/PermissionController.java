/*
 * REST endpoints under "permission" for creating, updating, deleting, reading and paging
 * permissions, rebuilding their cache and binding them to roles, all delegating to
 * PermissionService. Each endpoint runs its checks before the service call: patterns must parse as
 * Spring PathPatterns, new ids come from IdGenerator, single-id paths accept exactly 19 digits,
 * and batch endpoints reject empty id lists. The bind and unbind endpoints also confirm that the
 * permission exists.
 */
package com.ralvalia.rbac.controller;

import com.ralvalia.common.AbstractController;
import com.ralvalia.common.exception.BizException;
import com.ralvalia.common.page.Pagination;
import com.ralvalia.common.validation.PutAction;
import com.ralvalia.id.IdGenerator;
import com.ralvalia.rbac.domain.BatchId;
import com.ralvalia.rbac.domain.Permission;
import com.ralvalia.rbac.domain.PermissionCriteria;
import com.ralvalia.rbac.service.PermissionService;
import com.fasterxml.jackson.core.JsonProcessingException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.springframework.http.server.PathContainer;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.pattern.PathPattern;
import org.springframework.web.util.pattern.PathPatternParser;

@RestController
@RequestMapping("permission")
@Api(tags = "权限")
public class PermissionController extends AbstractController {

    /**
     * Fixed sample path used only so validatePattern can run a match against the parsed pattern;
     * the match result is never used.
     */
    private static final String PATH = "/iops/1/10";

    private final PermissionService service;

    public PermissionController(PermissionService service) {
        this.service = service;
    }

    @ApiOperation("添加")
    @PostMapping
    public int add(@RequestBody @Validated Permission permission) throws JsonProcessingException {

        var pattern = permission.getPattern();
        // Parsing fails on a malformed pattern such as "/a/{id" and throws before an id is
        // assigned or the service is called.
        validatePattern(pattern);
        // Any id sent in the request body is overwritten with a generated one.
        permission.setId(IdGenerator.id());

        return service.add(permission);
    }

    // 路径模式不合法时解析会抛出异常
    private void validatePattern(String pattern) {
        PathPattern parse = PathPatternParser.defaultInstance.parse(pattern);
        // The boolean is discarded; a pattern that parses passes validation whether or not it
        // matches PATH.
        parse.matches(PathContainer.parsePath(PATH));
    }

    /**
     * The path regex allows exactly 19 digits, so a request such as DELETE permission/42 matches
     * no handler and never reaches the service.
     */
    @ApiOperation("删除")
    @ApiImplicitParam(name = "id", value = "权限ID")
    @DeleteMapping("{id:^\\d{19}$}")
    public int delete(@PathVariable Long id) {
        return service.delete(id);
    }

    @ApiOperation("批量删除")
    @DeleteMapping("batch")
    public int batchDelete(@RequestBody @ApiParam BatchId batch) {
        var ids = batch.getIds();
        // A null or empty id list is rejected here, which is the same rule batchValid applies.
        if (CollectionUtils.isEmpty(ids)) {
            throw new BizException("id集合为空");
        }
        return service.batchDelete(ids);
    }

    @ApiOperation("修改")
    @PutMapping
    public int update(@RequestBody @Validated(PutAction.class) Permission p) throws JsonProcessingException {
        // On update the pattern is optional: null or "" skips the check, and any other value must
        // parse just as it does on add.
        if (StringUtils.hasLength(p.getPattern())) {
            this.validatePattern(p.getPattern());
        }
        return service.update(p);
    }

    @ApiOperation("根据ID获取")
    @ApiImplicitParam(name = "id", value = "权限ID")
    @GetMapping("{id:^\\d{19}$}")
    public Permission get(@PathVariable Long id) {
        return service.get(id);
    }

    @ApiOperation("分页")
    @ApiImplicitParams({@ApiImplicitParam(name = "page", value = "分页页码"), @ApiImplicitParam(name = "size", value = "分页容量")})
    @GetMapping("{page:^\\d+$}/{size:^\\d{1,3}$}")
    public Pagination<Permission> pagination(@PathVariable Integer page, @PathVariable Integer size, @ApiParam("查询条件") PermissionCriteria c) {
        // The service fills this Pagination in place, and the same object is returned as the
        // response body.
        Pagination<Permission> p = new Pagination<>(page, size);
        service.pagination(p, c);
        return p;
    }

    @ApiOperation("初始化缓存")
    @PostMapping("initcache")
    public void cacheInit() throws JsonProcessingException {
        // Rebuilds the permission cache through the service; JSON serialization errors propagate
        // to the caller.
        service.initCache();
    }

    @ApiOperation("查询所有权限")
    @GetMapping("all")
    public List<Permission> all() {
        return service.getAll();
    }

    @ApiOperation("根据权限id查询绑定的角色id")
    @GetMapping("{pid:^\\d{19}$}/roles")
    public List<Long> getRoleIdsByPermissionId(@PathVariable("pid") @ApiParam("权限id") Long pid) {
        return service.getRoleIdsByPermissionId(pid);
    }

    @ApiOperation("权限批量绑定角色")
    @PostMapping("{pid:^\\d{19}$}/batch/bind/role")
    public int batchBindRole(@PathVariable("pid") @ApiParam("权限id") Long pid, @RequestBody @ApiParam("角色id集合") @Validated BatchId batch) {
        // Existence is checked first, so an unknown pid fails with BizException before the role id
        // list is examined.
        permissionValid(pid);
        var rids = batch.getIds();
        batchValid(rids);
        return service.batchBindRole(pid, rids);
    }

    @ApiOperation("权限批量解绑角色")
    @DeleteMapping("{pid:^\\d{19}$}/batch/unbind/role")
    public int batchUnBindRole(@PathVariable("pid") @ApiParam("角色id") Long pid, @RequestBody @ApiParam("角色id集合") @Validated BatchId batch) {
        // Same order as batchBindRole: the permission must exist, then the id list must be
        // non-empty.
        permissionValid(pid);
        var rids = batch.getIds();
        batchValid(rids);
        return service.batchUnBindRole(pid, rids);
    }

    private void permissionValid(Long pid) {
        // A null result from service.get is taken as "not found".
        if (service.get(pid) == null) {
            throw new BizException("权限不存在不存在");
        }
    }

    /**
     * Shared empty-list guard for both batch role endpoints.
     */
    private void batchValid(List<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            throw new BizException("id集合为空");
        }
    }
}
