package com.ralvalia.user.service;

import com.ralvalia.common.page.PageHandler;
import com.ralvalia.common.page.Pagination;
import com.ralvalia.user.User;
import com.ralvalia.user.domain.UserCriteria;
import com.ralvalia.user.domain.UserExport;

import java.util.List;
import java.util.concurrent.ExecutionException;

import lombok.AllArgsConstructor;
import lombok.Data;

public interface UserService extends PageHandler {

    User loadUserById(Long id);

    /**
     * @throws com.ralvalia.security.exception.UsernameNotFoundException when no user has the name
     */
    User loadUserByUsername(String username);

    User loadUserByEmail(String email);

    User loadUserByMobile(String mobile);

    /**
     * Returns null when no user has the name.
     */
    User getUserByUsername(String username);

    /**
     * Inserts the user and grants the default role.
     */
    int newUser(User user);

    void page(Pagination<UserCertification> p, Integer type, UserCriteria c);

    List<User> multiGet(List<Long> ids);

    /**
     * Users marked verified, matching the keyword on username or email.
     */
    void competitionCreator(Pagination<User> p, String keyword);

    /**
     * @return the new plain password
     */
    String adminResetPassword(Long id);

    List<UserExport> export(Integer type, UserCriteria c) throws ExecutionException, InterruptedException;

    int modifyUsername(Long uid, String username);

    int adminModifyEmail(Long uid, String email);

    int enabled(long id, int enabled);

    int updateOriginalUser(User user);

    /**
     * A user with the real name of its certification, "" without one.
     */
    @Data
    @AllArgsConstructor
    class UserCertification {

        private String realName;

        private User user;
    }
}
