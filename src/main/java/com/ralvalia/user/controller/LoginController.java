/*
 * Logs a user in with a password. The supplied name is tried first as an email and then as a
 * username. UserDetailsChecker's precheck, the password comparison and the postcheck then run in
 * that order. A token is issued through TokenAdapter, the login is recorded through RecordService,
 * and the token is returned wrapped in R. Any failing step throws, so no token is issued and
 * nothing is recorded.
 */
package com.ralvalia.user.controller;

import com.ralvalia.common.exception.BizException;
import com.ralvalia.common.response.R;
import com.ralvalia.security.crypto.password.PasswordEncoder;
import com.ralvalia.security.exception.BadCredentialsException;
import com.ralvalia.security.exception.UsernameNotFoundException;
import com.ralvalia.security.web.token.TokenAdapter;
import com.ralvalia.user.User;
import com.ralvalia.user.details.UserDetailsChecker;
import com.ralvalia.user.domain.LoginPrincipal;
import com.ralvalia.user.service.RecordService;
import com.ralvalia.user.service.UserService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("login")
@Validated
@Api(tags = "登录")
public class LoginController {

    private final UserService service;
    private final UserDetailsChecker checker;
    private final PasswordEncoder encoder;
    private final RecordService recordService;
    private final TokenAdapter adapter;

    public LoginController(UserService service, UserDetailsChecker checker, PasswordEncoder encoder, RecordService recordService, TokenAdapter adapter) {
        this.service = service;
        this.checker = checker;
        this.encoder = encoder;
        this.recordService = recordService;
        this.adapter = adapter;
    }

    @PostMapping
    @ApiOperation("登录")
    public R<String> login(@Validated @RequestBody LoginPrincipal p) {
        // The email lookup comes first, and a null result falls through to the username lookup.
        User user = this.service.loadUserByEmail(p.getUsername());
        if (user == null) {
            try {
                // The username lookup reports an unknown user by throwing
                // UsernameNotFoundException, which is converted into BizException.
                user = this.service.loadUserByUsername(p.getUsername());
            } catch (UsernameNotFoundException e) {
                throw new BizException("用户不存在");
            }
        }
        // precheck runs before the password comparison and postcheck after it; what each one
        // checks is defined in UserDetailsChecker.
        this.checker.precheck(user);
        additionalChecks(user, p.getPassword());
        this.checker.postcheck(user);
        // The token is built before the login is recorded, so a failure in recording means the
        // token is never returned.
        String token = adapter.token(user);
        this.recordService.record(user);
        return new R<>(token);
    }

    private void additionalChecks(User user, String password) {
        // A null password is rejected before it reaches the encoder.
        if (password == null) {
            throw new BadCredentialsException("密码不能为空");
        }
        // The raw password is compared against the user's stored hash.
        if (!encoder.matches(password, user.getPassword())) {
            throw new BadCredentialsException("密码不匹配");
        }
    }
}
