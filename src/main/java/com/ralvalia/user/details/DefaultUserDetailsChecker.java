/*
 * Enforces account-status rules on a loaded User by throwing security exceptions. precheck tests
 * the lock, enabled and account-expiry flags, and postcheck tests the credentials-expiry flag. A
 * flag passes only when it equals 1. Any other value logs the username and throws the matching
 * exception.
 */
package com.ralvalia.user.details;

import com.ralvalia.security.exception.AccountExpiredException;
import com.ralvalia.security.exception.CredentialsExpiredException;
import com.ralvalia.security.exception.DisabledException;
import com.ralvalia.security.exception.LockedException;
import com.ralvalia.user.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DefaultUserDetailsChecker implements UserDetailsChecker {
    private static final Logger log = LoggerFactory.getLogger(DefaultUserDetailsChecker.class);

    /**
     * The checks run in a fixed order and the first failure ends the method, so a user who is both
     * locked and disabled gets LockedException, not DisabledException.
     */
    @Override
    public void precheck(User user) {
        if (user.getAccountNonLocked() != 1) {
            log.warn("User[{}] account is locked", user.getUsername());
            throw new LockedException("用户[" + user.getUsername() + "] 已被锁定");
        }

        if (user.getEnabled() != 1) {
            log.warn("User[{}] account is disabled", user.getUsername());
            throw new DisabledException("用户[" + user.getUsername() + "] 已被禁用");
        }

        if (user.getAccountNonExpired() != 1) {
            log.warn("User[{}] account is expired", user.getUsername());
            throw new AccountExpiredException("用户[" + user.getUsername() + "] 已失效");
        }
    }

    /**
     * Examines only the credentials flag, and logs at debug rather than warn before throwing.
     */
    @Override
    public void postcheck(User user) {
        if (user.getCredentialsNonExpired() != 1) {
            log.debug("User[{}] account credentials have expired", user.getUsername());
            throw new CredentialsExpiredException("用户[" + user.getUsername() + "] 认证已失效");
        }
    }
}
