/*
 * Applies account security changes through SecurityRepository, hashing passwords with the
 * PasswordEncoder before they are stored. changePassword writes a new hash only after the stored
 * hash matches the old password and the new password equals its confirmation; resetPassword writes
 * a fresh hash for an email with no such checks. The int results are passed through from the
 * repository, except exist, which turns a lookup into 1 or 0.
 */
package com.ralvalia.security.service;

import com.ralvalia.common.exception.BizException;
import com.ralvalia.security.crypto.password.PasswordEncoder;
import com.ralvalia.security.principal.PasswordPrincipal;
import com.ralvalia.security.repo.SecurityRepository;

import org.springframework.stereotype.Service;

@Service
public class SecurityServiceImpl implements SecurityService {

    private final SecurityRepository repo;
    public final PasswordEncoder encoder;

    public SecurityServiceImpl(SecurityRepository repo, PasswordEncoder encoder) {
        this.repo = repo;
        this.encoder = encoder;
    }

    @Override
    public int changePassword(Long userId, PasswordPrincipal p) {
        String old = this.repo.getPassword(userId);
        // matches takes the raw old password first and the stored hash second; a mismatch throws
        // BizException before anything is written.
        if (!this.encoder.matches(p.getOldPwd(), old)) {
            throw new BizException("旧密码不正确");
        }
        // Runs only after the old password passes, so a wrong old password is reported first.
        if (!p.getNewPwd().equals(p.getConfirmPwd())) {
            throw new BizException("新密码与确认密码不匹配");
        }
        return this.repo.changePassword(userId, this.encoder.encode(p.getNewPwd()));
    }

    @Override
    public int resetPassword(String email, String rawPassword) {
        return this.repo.resetPassword(email, this.encoder.encode(rawPassword));
    }

    @Override
    public int changeEmail(long id, String email) {
        return this.repo.changeEmail(id, email);
    }

    @Override
    public int setMobile(long id, String mobile) {
        return this.repo.setMobile(id, mobile);
    }

    @Override
    public int exist(String source) {
        int type = source.contains("@") ? 1 : 0;
        String result = this.repo.exist(type, source);
        // Returns 1 only when the repository hands back a string equal to the input; a null or
        // different result gives 0.
        return source.equals(result) ? 1 : 0;
    }
}
