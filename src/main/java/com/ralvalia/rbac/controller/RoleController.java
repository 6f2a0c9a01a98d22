/*
 * REST endpoints under "role" for creating, updating, deleting, reading and paging roles, binding
 * single users or permissions through a Binding body, rebuilding the role cache and binding
 * permissions in batches, all delegating to RoleService. Unlike the permission endpoints, role id
 * paths accept any number of digits and add does no extra checks beyond generating the id. The
 * batch endpoints check that the role exists and that the id list is non-empty before calling the
 * service.
 */
package com.ralvalia.rbac.controller;

import com.ralvalia.common.AbstractController;
import com.ralvalia.common.exception.BizException;
import com.ralvalia.common.page.Pagination;
import com.ralvalia.common.validation.PutAction;
import com.ralvalia.id.IdGenerator;
import com.ralvalia.rbac.domain.BatchId;
import com.ralvalia.rbac.domain.Binding;
import com.ralvalia.rbac.domain.Role;
import com.ralvalia.rbac.service.RoleService;
import com.fasterxml.jackson.core.JsonProcessingException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.validation.constraints.NotNull;

import org.springframework.util.CollectionUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("role")
@Api(tags = "角色")
public class RoleController extends AbstractController {

    private final RoleService service;

    public RoleController(RoleService service) {
        this.service = service;
    }

    @ApiOperation("添加")
    @PostMapping
    public int add(@RequestBody Role role) throws JsonProcessingException {

        // Any client-supplied id is replaced with one from IdGenerator before the role is stored.
        role.setId(IdGenerator.id());

        return service.add(role);
    }

    @ApiOperation("删除")
    @ApiImplicitParam(name = "id", value = "角色ID")
    @DeleteMapping("{id:^\\d+$}")
    public int delete(@PathVariable("id") Long id) {
        return service.delete(id);
    }

    @ApiOperation("修改")
    @PutMapping
    public int update(@RequestBody @Validated(PutAction.class) Role role) throws JsonProcessingException {
        return service.update(role);
    }

    @ApiOperation("根据ID获取角色信息")
    @ApiImplicitParam(name = "id", value = "角色ID")
    @GetMapping("{id:^\\d+$}")
    public Role get(@PathVariable("id") Long id) throws JsonProcessingException {
        return service.get(id);
    }

    @ApiOperation("分页")
    @ApiImplicitParams({@ApiImplicitParam(name = "page", value = "分页页码"), @ApiImplicitParam(name = "size", value = "分页容量")})
    @GetMapping("{page:^\\d+$}/{size:^\\d{1,3}$}")
    public Pagination<Role> pagination(@PathVariable @NotNull Integer page, @PathVariable @NotNull Integer size) {
        // The service fills this Pagination in place; no filter criteria are taken, unlike the
        // permission paging endpoint.
        Pagination<Role> p = new Pagination<>(page, size);
        service.pagination(p);
        return p;
    }

    @PostMapping("bind/user")
    @ApiOperation("绑定用户")
    public int bindUser(@RequestBody @Validated Binding b) {
        return service.bindUser(b);
    }

    /**
     * Single-pair unbinding uses PUT, while batch permission unbinding below uses DELETE.
     */
    @PutMapping("unbind/user")
    @ApiOperation("解除角色用户绑定关系")
    public int unbindUser(@RequestBody @Validated Binding b) {
        return service.unbindUser(b);
    }

    @PostMapping("bind/permission")
    @ApiOperation("绑定权限")
    public int bindPermission(@RequestBody @Validated Binding b) {
        return service.bindPermission(b);
    }

    @ApiOperation("解除角色与权限绑定关系")
    @PutMapping("unbind/permission")
    public int unbindPermission(@RequestBody @Validated Binding binding) {
        return service.unbindPermission(binding);
    }

    @PostMapping("initcache")
    @ApiOperation("初始化缓存")
    public void initCache() throws JsonProcessingException {
        // Rebuilds the role cache through the service; serialization errors propagate as
        // JsonProcessingException.
        service.initCache();
    }

    @ApiOperation("查询所有角色")
    @GetMapping("all")
    public List<Role> all() {
        return service.getAll();
    }

    @ApiOperation("根据角色id查询绑定的权限id")
    @GetMapping("{rid:^\\d+$}/permissions")
    public List<Long> getPermissionIdsByRoleId(@PathVariable("rid") @ApiParam("角色id") Long rid) {
        return service.getPermissionIdsByRoleId(rid);
    }

    @ApiOperation("角色批量绑定权限")
    @PostMapping("{rid:^\\d+$}/batch/bind/permission")
    public int batchBindPermission(@PathVariable("rid") @ApiParam("角色id") Long rid, @RequestBody @ApiParam("权限id集合") @Validated BatchId batch) throws JsonProcessingException {
        // The role must exist before the id list is checked, so an unknown rid fails first even
        // when the list is empty.
        roleValid(rid);
        var pids = batch.getIds();
        batchValid(pids);
        return service.batchBindPermission(rid, pids);
    }

    @ApiOperation("角色批量解绑权限")
    @DeleteMapping("{rid:^\\d+$}/batch/unbind/permission")
    public int batchUnBindPermission(@PathVariable("rid") @ApiParam("角色id") Long rid, @RequestBody @ApiParam("权限id集合") @Validated BatchId batch) throws JsonProcessingException {
        // Same checks in the same order as batchBindPermission before the service removes the
        // bindings.
        roleValid(rid);
        var pids = batch.getIds();
        batchValid(pids);
        return service.batchUnBindPermission(rid, pids);
    }

    private void roleValid(Long rid) throws JsonProcessingException {
        // A null result from service.get is taken to mean the role does not exist.
        if (service.get(rid) == null) {
            throw new BizException("角色不存在");
        }
    }

    private void batchValid(List<Long> ids) {
        // A null or empty id list is rejected with BizException before any binding change.
        if (CollectionUtils.isEmpty(ids)) {
            throw new BizException("id集合为空");
        }
    }
}
