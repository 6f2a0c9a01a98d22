/*
 * Generates random numeric codes, caches them through CodeService and delivers them by email or
 * SMS, so SecurityController can later compare what the user submits. Email codes are keyed by the
 * lowercased address and rendered through the Thymeleaf template named email. SMS codes are keyed
 * by the type and the mobile joined with an underscore, the same key bindMobile reads.
 */
package com.ralvalia.security.controller;

import com.ralvalia.common.exception.BizException;
import com.ralvalia.common.random.RandomCode;
import com.ralvalia.message.mail.EmailSender;
import com.ralvalia.message.sms.Action;
import com.ralvalia.message.sms.SmsTemplate;
import com.ralvalia.security.CodeType;
import com.ralvalia.user.service.CodeService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Locale;

import javax.mail.MessagingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

/**
 * 验证码接口.
 *
 */
@RestController
@RequestMapping("code")
@Api(tags = "验证码")
public class ValidateCodeController {
  private static final Logger log = LoggerFactory.getLogger(ValidateCodeController.class);

  private final CodeService codeService;
  private final EmailSender sender;
  private final TemplateEngine engine;
  private final SmsTemplate template;

  public ValidateCodeController(
          CodeService codeService,
          EmailSender sender,
          TemplateEngine engine,
          SmsTemplate template) {
    this.codeService = codeService;
    this.sender = sender;
    this.engine = engine;
    this.template = template;
  }

  /**
   * 通过邮件发送验证码.
   *
   * @param type  验证码类型, 可选值: 0->注册, 1->重置密码, 2->修改邮箱
   * @param email 邮箱地址
   */
  @GetMapping("email/{type:[0-2]}/{email}")
  @ApiOperation("邮箱验证码")
  public void sendCode(
          @ApiParam("验证码类型。0->注册;1->重置密码;2->修改邮箱") @PathVariable int type,
          @PathVariable @ApiParam("邮箱") String email) {
    // 将邮箱转为小写
    email = email.toLowerCase(Locale.ROOT);
    final int code = RandomCode.random();
    // The code is cached under the lowercased address, which is the key SecurityController reads
    // back through VerifyPrincipal's lowercased principal.
    codeService.cacheCode(email, code);

    // 每个请求使用独立的模板上下文
    final Context context = new Context();
    // The route only admits 0 to 2, so valueOf finds a CodeType and its label fills the template's
    // action text.
    context.setVariable("action", CodeType.valueOf(type).getValue());
    context.setVariable("code", code);
    final String content = engine.process("email", context);
    try {
      sender.sendMimeMessage(email, "挑战赛-验证码", content);
    } catch (MessagingException e) {
      // MessagingException is logged with its cause and rethrown as a BizException carrying a
      // generic message.
      log.error("邮件发送失败", e);
      throw new BizException("邮件发送失败");
    }
  }

  /**
   * The route only accepts an 11-digit mobile starting with 1.
   */
  @GetMapping("sms/{type:[0,1]}/{mobile:^[1][0-9]{10}$}")
  @ApiOperation("短信验证码")
  public void getSmsCode(
          @ApiParam("验证码类型。0->绑定手机;1->修改手机") @PathVariable int type,
          @PathVariable String mobile)
          throws Exception {
    // 随机生成验证码
    final int code = RandomCode.random();
    // Sending happens before caching, so if sendCode throws nothing is cached; the type also
    // selects the SMS Action.
    template.sendCode(String.valueOf(code), mobile, Action.valueOf(type));

    // 缓存验证码, 把type拼接到mobile上防止验证码混用
    codeService.cacheCode(type + "_" + mobile, code);
  }
}
