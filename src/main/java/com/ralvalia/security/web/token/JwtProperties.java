package com.ralvalia.security.web.token;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Settings under "jwt". HS256 needs a secret of at least 32 bytes.
 */
@Getter
@Setter
@Component
@ConfigurationProperties("jwt")
public class JwtProperties {

    private String secret;

    private String issuer;

    /**
     * Token lifetime in seconds.
     */
    long expiration;
}
