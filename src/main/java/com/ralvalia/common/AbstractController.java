package com.ralvalia.common;

import com.ralvalia.common.exception.NoUserInfoException;
import com.ralvalia.common.util.JsonUtil;
import com.ralvalia.security.web.token.TokenProvider;
import com.ralvalia.user.UserInfo;
import com.fasterxml.jackson.core.JsonProcessingException;

import io.jsonwebtoken.JwtException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Base of the controllers that need the signed-in user, read from the request's
 * "Authorization: Bearer &lt;token&gt;" header.
 */
public abstract class AbstractController {

    private static final String BEARER = "Bearer ";

    private TokenProvider provider;

    /**
     * Set by Spring, so that subclasses keep their own constructors.
     */
    @Autowired
    public void setTokenProvider(TokenProvider provider) {
        this.provider = provider;
    }

    protected Long userId() {
        return user().getId();
    }

    /**
     * The user in the token's "user" claim.
     *
     * @throws NoUserInfoException when the header is missing or the token is invalid or expired
     */
    protected UserInfo user() {
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        String header = request.getHeader(HttpHeaders.AUTHORIZATION);
        if (header == null || !header.startsWith(BEARER)) {
            throw new NoUserInfoException("未获取到用户信息");
        }
        String token = header.substring(BEARER.length()).trim();
        try {
            if (provider.validate(token)) {
                Map<?, ?> claim = provider.extractClaims(token, c -> c.get("user", Map.class));
                return JsonUtil.convert(JsonUtil.parse(claim), UserInfo.class);
            }
        } catch (JwtException | IllegalArgumentException | JsonProcessingException e) {
            throw new NoUserInfoException("登录信息无效");
        }
        throw new NoUserInfoException("登录信息已过期");
    }
}
