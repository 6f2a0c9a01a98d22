package com.ralvalia.security.service;

import com.ralvalia.security.principal.PasswordPrincipal;

public interface SecurityService {

    int changePassword(Long userId, PasswordPrincipal p);

    int resetPassword(String email, String newPassword);

    int changeEmail(long currentUserId, String email);

    int setMobile(long currentUserId, String mobile);

    /**
     * @param source email or mobile
     * @return 1: exists, 0: not exist
     */
    int exist(String source);
}
