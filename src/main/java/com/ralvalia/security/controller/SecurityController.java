/*
 * Exposes account-security endpoints that check one-time codes held by CodeService and then change
 * the password, email or mobile through SecurityService. Codes are looked up by the same keys the
 * code-sending endpoints write: the lowercased email, or the SMS type joined to the mobile by an
 * underscore. Password reset takes two calls: verify exchanges a correct code for a random scrip
 * cached against the principal, and resetPassword later reads that scrip back to find the email.
 * The acting user comes from the inherited userId() and user() helpers.
 */
package com.ralvalia.security.controller;

import com.ralvalia.common.AbstractController;
import com.ralvalia.common.advice.OriginalResponse;
import com.ralvalia.common.exception.BizException;
import com.ralvalia.common.response.R;
import com.ralvalia.security.exception.ExpiredException;
import com.ralvalia.security.principal.PasswordPrincipal;
import com.ralvalia.security.principal.ResetPrincipal;
import com.ralvalia.security.principal.VerifyPrincipal;
import com.ralvalia.security.service.SecurityService;
import com.ralvalia.security.web.token.TokenAdapter;
import com.ralvalia.user.User;
import com.ralvalia.user.UserInfo;
import com.ralvalia.user.service.CodeService;
import com.ralvalia.user.service.UserService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.springframework.util.StringUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 账户安全接口.
 *
 */
@RestController
@RequestMapping("security")
@Api(tags = "账户安全")
public class SecurityController extends AbstractController {
  private final SecurityService service;
  private final CodeService codeService;
  private final UserService userService;
  private final TokenAdapter adapter;

  public SecurityController(
          SecurityService service,
          CodeService codeService,
          UserService userService,
          TokenAdapter adapter) {
    this.service = service;
    this.codeService = codeService;
    this.userService = userService;
    this.adapter = adapter;
  }

  /**
   * 修改账户密码.
   *
   * @return 受影响行数
   */
  @PutMapping("password")
  @ApiOperation("修改密码")
  public int changePassword(@RequestBody @Validated @ApiParam PasswordPrincipal p) {
    // The id is taken from the inherited userId() rather than from the request body, and the
    // validated PasswordPrincipal is passed through unchanged.
    return service.changePassword(userId(), p);
  }

  /**
   * 校验邮箱或手机验证码.
   *
   * @param p 待校验的目标信息
   * @return 临时访问凭证
   */
  @PostMapping("verify")
  @ApiOperation(value = "校验验证码", notes = "返回临时访问凭证")
  @OriginalResponse
  public R<String> verify(@RequestBody VerifyPrincipal p) {
    final String code = codeService.getCode(p.getPrincipal());
    // A missing code means nothing is cached for this principal or it has lapsed, reported as
    // ExpiredException; a present but different code is a plain BizException below.
    if (code == null) {
      throw new ExpiredException("[" + p.getPrincipal() + "]无效");
    }
    if (!Objects.equals(code, p.getCode())) {
      throw new BizException("验证码错误");
    }
    // 生成临时访问凭证
    final String scrip = UUID.randomUUID().toString().replaceAll("-", "");
    // Stripping dashes turns the 36-character UUID into 32 hex characters; caching the principal
    // under the scrip lets resetPassword recover the email from the scrip alone.
    codeService.cacheCode(scrip, p.getPrincipal());
    return new R<>(scrip);
  }
  /**
   * 重置密码.
   *
   * @param p 新密码及确认密码
   * @return 受影响行数
   */
  @PostMapping(
    value = "password/{scrip}"
  )
  @ApiOperation("重置密码")
  public int resetPassword(
          @RequestBody @Validated @ApiParam ResetPrincipal p,
          @PathVariable @ApiParam(value = "临时访问凭证") String scrip) {
    // Password equality is checked before the scrip is read, so a mismatch fails without touching
    // the cache.
    if (!Objects.equals(p.getPassword(), p.getConfirmPwd())) {
      throw new BizException("密码与确认密码不匹配");
    }
    // The scrip is the key written by verify, and its cached value is the verified principal, used
    // here as the email; an empty or missing value means the scrip was never issued or has lapsed.
    final String email = codeService.getCode(scrip);
    if (!StringUtils.hasText(email)) {
      throw new ExpiredException("临时访问凭证已失效");
    }
    return service.resetPassword(email, p.getPassword());
  }
  /**
   * 修改邮箱.
   *
   * @param p 待校验的信息
   */
  @PutMapping("email")
  @ApiOperation("修改邮箱")
  public void changeEmail(@RequestBody VerifyPrincipal p) {
    final UserInfo info = user();
    // The principal arrives already lowercased by VerifyPrincipal, matching the key sendCode used.
    // A blank email, or one any user already owns, including the caller, is rejected before the
    // code is checked.
    final String email = p.getPrincipal();
    // 判断是否有其他用户使用该邮箱
    if (!StringUtils.hasText(email) || userService.loadUserByEmail(email) != null) {
      throw new BizException("邮箱[" + email + "]不可用");
    }
    // The code is read under the new email itself, so a code must have been sent to that address
    // first.
    final String code = codeService.getCode(email);
    // 判断验证码是否匹配
    if (!StringUtils.hasText(code) || !Objects.equals(code, p.getCode())) {
      throw new BizException("验证码错误");
    } else {
      service.changeEmail(info.getId(), email);
    }
  }

  @ApiOperation("修改手机号")
  @PutMapping("mobile/{type:[0,1]}")
  public void bindMobile(
          @Validated @RequestBody @ApiParam VerifyPrincipal p,
          @ApiParam(value = "操作类型。0->绑定手机;1->修改手机") @PathVariable int type
  ) {
    UserInfo info = user();
    // An existing owner of the number blocks the request; the two messages tell the caller's own
    // number apart from someone else's.
    final User user = userService.loadUserByMobile(p.getPrincipal());
    if (user != null) {
      if (user.getId().equals(info.getId())) {
        throw new BizException("请绑定新手机号");
      } else {
        throw new BizException("手机号已被绑定");
      }
    }
    // 判断验证码是否匹配, 缓存键与发送短信验证码时一致
    final String code = codeService.getCode(type + "_" + p.getPrincipal());
    // The key joins type and mobile as getSmsCode does, e.g. type 1 with mobile m gives 1_m, so a
    // code sent for binding cannot confirm a change.
    if (!StringUtils.hasText(code) || !Objects.equals(code, p.getCode())) {
      throw new BizException("验证码错误");
    }
    // 如果手机号没改变就不进行更新操作
    if (!Objects.equals(p.getPrincipal(), info.getMobile())) {
      service.setMobile(info.getId(), p.getPrincipal());
    }
  }

  @ApiOperation("刷新token")
  @GetMapping("token")
  public R<String> refreshToken() {
    // The user is reloaded by id and handed to the adapter to issue a new token.
    return new R<>(adapter.token(userService.loadUserById(userId())));
  }
  /**
   * 判断用户是否已注册.
   *
   * @param source 邮箱或手机号
   * @return 已注册: 1, 未注册: 0
   */
  @ApiOperation("邮箱或手机号是否已注册 0 -> 未注册, 1 -> 已注册")
  @GetMapping("exist/{source}")
  public int exist(@PathVariable @ApiParam("邮箱或手机号") String source) {
    // Lowercasing with Locale.ROOT matches the lowercasing applied to emails by VerifyPrincipal
    // and the email code endpoint, so mixed-case input is looked up the same way.
    return service.exist(source.toLowerCase(Locale.ROOT));
  }
}
