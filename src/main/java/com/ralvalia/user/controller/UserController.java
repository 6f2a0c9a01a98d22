/*
 * Exposes user administration and self-service endpoints under the user path, each delegating to
 * UserService after light preparation. Creation paths generate an id, lowercase the username and
 * encode the password with the injected PasswordEncoder before saving. Paging endpoints build a
 * Pagination from the path values, let the service fill it, and return it. Endpoints acting on the
 * caller take the id from userId() in the base controller. The legacy update repeats the
 * registration checks but tolerates matches on the user's own record.
 */
package com.ralvalia.user.controller;

import com.ralvalia.common.AbstractController;
import com.ralvalia.common.exception.BizException;
import com.ralvalia.common.page.Pagination;
import com.ralvalia.common.response.R;
import com.ralvalia.common.util.excel.ExcelUtils;
import com.ralvalia.id.IdGenerator;
import com.ralvalia.security.crypto.password.PasswordEncoder;
import com.ralvalia.user.User;
import com.ralvalia.user.domain.AdminConfirmPrincipal;
import com.ralvalia.user.domain.AdminModifyEmailPrincipal;
import com.ralvalia.user.domain.ModifyUsernamePrincipal;
import com.ralvalia.user.domain.RegistryPrincipal;
import com.ralvalia.user.domain.UserCriteria;
import com.ralvalia.user.domain.UserExport;
import com.ralvalia.user.service.CodeService;
import com.ralvalia.user.service.UserService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "用户")
@RestController
@RequestMapping("user")
public class UserController extends AbstractController {

    private static final Logger log = LoggerFactory.getLogger(UserController.class);

    private final UserService service;
    private final PasswordEncoder encoder;
    private final CodeService codeService;

    public UserController(UserService service, PasswordEncoder encoder, CodeService codeService) {
        this.service = service;
        this.encoder = encoder;
        this.codeService = codeService;
    }

    @ApiOperation("添加")
    @PostMapping
    public Long add(@RequestBody @ApiParam User user) {
        // The id is assigned before saving so it can be returned to the caller afterwards; the
        // email is stored as sent, without lowercasing.
        user.setId(IdGenerator.id());
        user.setUsername(user.getUsername().toLowerCase());
        user.setPassword(encoder.encode(user.getPassword()));
        user.setCreateTime(System.currentTimeMillis());
        service.newUser(user);
        return user.getId();
    }

    @ApiOperation("根据用户ID获取用户")
    @GetMapping(value = "{id:^\\d{19}$}")
    public User loadUserById(@PathVariable @ApiParam("用户ID") Long id) {
        return service.loadUserById(id);
    }

    @GetMapping(value = "name/{username}")
    public User loadByUsername(@PathVariable String username) {
        // Lowercasing with Locale.ROOT matches usernames stored in lowercase, independent of the
        // server's default locale.
        return service.getUserByUsername(username.toLowerCase(Locale.ROOT));
    }

    /**
     * The size segment allows one to three digits, so at most 999 per page, and type is a single
     * digit.
     */
    @GetMapping("{page:^\\d+$}/{size:^\\d{1,3}$}/{type:\\d}")
    @ApiOperation("用户列表")
    public Pagination<UserService.UserCertification> page(@PathVariable @ApiParam("页码") int page, @PathVariable @ApiParam("每页大小") int size,
                                                          @PathVariable @ApiParam("用户类型 0:系统用户;1:普通用户;2:企业用户") int type, @ApiParam("查询条件") UserCriteria c) {
        // The service fills the pagination in place, which is why this same object is returned.
        Pagination<UserService.UserCertification> pagination = new Pagination<>(page, size);
        service.page(pagination, type, c);
        return pagination;
    }

    @GetMapping("competitionCreator/{page:^\\d+$}/{size:^\\d{1,3}$}")
    @ApiOperation("竞赛创建者列表")
    public Pagination<User> competitionCreator(@PathVariable @ApiParam("页码") int page, @PathVariable @ApiParam("每页大小") int size,
                                               @ApiParam("查询条件") String search) {
        Pagination<User> pagination = new Pagination<>(page, size);
        service.competitionCreator(pagination, search);
        return pagination;
    }

    @ApiOperation("启停用户")
    @PutMapping("{id:^\\d{19}$}/enabled/{enabled:[0,1]}")
    public int enabled(@PathVariable @ApiParam("用户ID") Long id, @PathVariable @ApiParam("0-> 停用, 1-> 启用") Integer enabled) {
        return service.enabled(id, enabled);
    }

    @ApiOperation("管理员重置用户重置密码")
    @PutMapping("{id:^\\d{19}$}/resetPassword")
    public R<String> adminResetPassword(@PathVariable @ApiParam("用户ID") Long id) {
        // The string produced by the service's reset is wrapped in R and returned to the
        // administrator.
        return new R<>(service.adminResetPassword(id));
    }

    @ApiOperation("管理员修改用户邮箱")
    @PutMapping("{id:^\\d{19}$}/email")
    public int adminModifyEmail(@PathVariable @ApiParam("用户ID") Long id, @RequestBody @ApiParam @Valid AdminModifyEmailPrincipal p) {
        return service.adminModifyEmail(id, p.getEmail());
    }

    @ApiOperation("管理员校验密码")
    @PostMapping("checkAdmin")
    public Boolean checkAdmin(@RequestBody @Valid @ApiParam("管理员密码") AdminConfirmPrincipal p) {
        // The caller must exist, be of type 0 and supply the password matching the stored hash.
        // Each failure throws its own BizException, so the method returns true or throws and never
        // returns false.
        User user = service.loadUserById(userId());
        if (user != null) {
            if (!user.getType().equals(0)) {
                throw new BizException("当前用户不是管理员, 无权限操作");
            }
            if (encoder.matches(p.getPassword(), user.getPassword())) {
                return true;
            } else {
                throw new BizException("管理员密码不正确");
            }
        }
        throw new BizException("未查询到该管理员信息");
    }

    @ApiOperation("导出")
    @PostMapping("export/{type:\\d}")
    public void export(@PathVariable @ApiParam("用户类型 0:系统用户;1:普通用户;2:企业用户") Integer type,
                       @ApiParam("查询条件") UserCriteria c, HttpServletResponse res) throws ExecutionException, InterruptedException {
        // The service builds the export rows and may throw ExecutionException or
        // InterruptedException. ExcelUtils then writes the rows straight into the response as an
        // xlsx file.
        List<UserExport> users = service.export(type, c);
        ExcelUtils.writeExcel(res, users, UserExport.class, "用户列表.xlsx");
    }

    @ApiOperation("修改用户名")
    @PutMapping("username")
    public int modifyUsername(@RequestBody @ApiParam @Valid ModifyUsernamePrincipal p) {
        Long uid = userId();
        // The new name is looked up exactly as submitted, then handed to the service together with
        // the caller's id.
        User sameUser = service.getUserByUsername(p.getUsername());
        if (sameUser != null) {
            throw new BizException("用户名已存在");
        }
        return service.modifyUsername(uid, p.getUsername());
    }

    @ApiOperation("旧系统用户更新用户信息")
    @PutMapping("original/{uid:^\\d{19}$}")
    @Deprecated
    public int updateOriginalUser(@PathVariable @ApiParam("用户ID") Long uid, @RequestBody @ApiParam RegistryPrincipal p) {
        // The user must exist, the submitted email must match the stored one ignoring case, and
        // the code stored for that email must equal the submitted one.
        User user = service.loadUserById(uid);
        if (user == null) {
            throw new BizException("用户不存在");
        }
        if (!p.getEmail().equalsIgnoreCase(user.getEmail())) {
            throw new BizException("邮箱与用户不匹配");
        }
        String code = codeService.getCode(p.getEmail());
        if (!Objects.equals(code, p.getCode())) {
            throw new BizException("验证码错误");
        }

        // A username or email found on the same user id is allowed, so a user resubmitting their
        // current name or email passes these checks.
        User u = service.getUserByUsername(p.getUsername());
        if (u != null && !u.getId().equals(user.getId())) {
            throw new BizException("用户名已存在");
        }
        u = service.loadUserByEmail(p.getEmail());
        if (u != null && !u.getId().equals(user.getId())) {
            throw new BizException("邮箱已注册");
        }

        // The email stays unchanged; only the lowercased username and the newly encoded password
        // are written before the service update.
        user.setUsername(p.getUsername().toLowerCase());
        user.setPassword(encoder.encode(p.getPassword()));
        return service.updateOriginalUser(user);
    }
}
