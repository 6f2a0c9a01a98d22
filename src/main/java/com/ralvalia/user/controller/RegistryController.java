/*
 * Handles self-service account registration at the registry path. The validated request body first
 * goes through preCheck, which checks the password confirmation, the username and the email
 * verification code. It then goes through newUser, which checks for a duplicate username and email
 * and builds the entity, before the service persists it. A failed check throws either a
 * BizException subclass or a plain BizException, so nothing is saved. The three nested exception
 * types let callers tell the preCheck failures apart.
 */
package com.ralvalia.user.controller;

import com.ralvalia.common.AbstractController;
import com.ralvalia.common.exception.BizException;
import com.ralvalia.id.IdGenerator;
import com.ralvalia.security.crypto.password.PasswordEncoder;
import com.ralvalia.user.User;
import com.ralvalia.user.domain.RegistryPrincipal;
import com.ralvalia.user.service.CodeService;
import com.ralvalia.user.service.UserService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Objects;

import javax.validation.Valid;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("registry")
@Api(tags = "用户注册")
public class RegistryController extends AbstractController {

    private final UserService service;
    private final PasswordEncoder encoder;
    private final CodeService codeService;

    public RegistryController(UserService service, PasswordEncoder encoder, CodeService codeService) {
        this.service = service;
        this.encoder = encoder;
        this.codeService = codeService;
    }

    /**
     * 注册
     */
    @PostMapping
    @ApiOperation("注册")
    public void registry(@RequestBody @Valid @ApiParam RegistryPrincipal p) {
        // preCheck runs first, so a mismatched confirmation or a wrong verification code is
        // rejected before any password is hashed or entity built.
        preCheck(p);
        User user = newUser(p);
        service.newUser(user);
    }

    /**
     * Rejects a taken username or an already registered email with a plain BizException. Otherwise
     * it builds a User with a generated id, a lowercased username and email, the encoded password,
     * and the current epoch milliseconds as the creation time.
     */
    private User newUser(RegistryPrincipal p) {
        User u = service.getUserByUsername(p.getUsername());
        if (u != null) {
            throw new BizException("用户名已存在");
        }
        u = service.loadUserByEmail(p.getEmail());
        if (u != null) {
            throw new BizException("邮箱已注册");
        }

        User user = new User();
        user.setId(IdGenerator.id());
        user.setUsername(p.getUsername().toLowerCase());
        user.setEmail(p.getEmail().toLowerCase());
        user.setPassword(encoder.encode(p.getPassword()));
        user.setCreateTime(System.currentTimeMillis());
        return user;
    }

    private void preCheck(RegistryPrincipal p) {
        // Objects.equals treats two nulls as equal, so a missing password with a missing
        // confirmation passes this step.
        if (!Objects.equals(p.getPassword(), p.getConfirmPwd())) {
            throw new PasswordsNotMatchException("确认密码与密码不匹配");
        }

        // The same username lookup happens again in newUser; this one throws the dedicated
        // UsernameWasTakenException instead of a plain BizException.
        User user = service.getUserByUsername(p.getUsername());
        if (user != null) {
            throw new UsernameWasTakenException("用户名已存在");
        }

        // The stored code is keyed by the submitted email; if getCode returns null, any non-null
        // submitted code fails and throws InvalidVerifyCodeEception.
        String code = codeService.getCode(p.getEmail());
        if (!Objects.equals(code, p.getCode())) {
            throw new InvalidVerifyCodeEception("验证码错误");
        }
    }

    /**
     * Each nested exception carries only the message handed to BizException; the type alone
     * identifies which rule failed.
     */
    public static class UsernameWasTakenException extends BizException {

        public UsernameWasTakenException(String message) {
            super(message);
        }
    }

    public static class PasswordsNotMatchException extends BizException {

        public PasswordsNotMatchException(String message) {
            super(message);
        }
    }

    public static class InvalidVerifyCodeEception extends BizException {

        public InvalidVerifyCodeEception(String message) {
            super(message);
        }
    }
}
