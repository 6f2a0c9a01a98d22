package com.ralvalia.security.crypto.password;

import org.springframework.stereotype.Component;

/**
 * The {@link PasswordEncoder} bean: BCrypt from spring-security-crypto.
 */
@Component
public class BCryptPasswordEncoder extends org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder
        implements PasswordEncoder {
}
