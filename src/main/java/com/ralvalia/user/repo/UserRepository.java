/*
 * MyBatis mapper for users. It provides lookups by id, username, email and mobile, paged listings
 * with matching counts, and updates whose int results are affected-row counts that the service
 * compares with 1.
 */
package com.ralvalia.user.repo;

import com.ralvalia.user.User;
import com.ralvalia.user.domain.UserCriteria;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface UserRepository {

    int newUser(User user);

    /**
     * UserDetailsServiceImpl calls this right after a one-row newUser, using the id read back from
     * the same User object.
     */
    int grant(long id);

    int markAsVerified(long id);

    User loadUserById(Long id);

    User loadUserByUsername(String username);

    User loadUserByEmail(String email);

    User loadUserByMobile(String mobile);

    void recordLoginTime(@Param("userId") long userId, @Param("timestamp") long timestamp);

    List<User> page(@Param("offset") int offset, @Param("rows") int rows, @Param("type") Integer type, @Param("c") UserCriteria criteria);

    int total(Integer type, @Param("c") UserCriteria criteria);

    List<User> multiGet(List<Long> ids);

    /**
     * Stores the enabled flag as an int; DefaultUserDetailsChecker treats only 1 as enabled.
     */
    int enabled(@Param("id") Long id, @Param("enabled") int enabled);

    List<User> competitionCreator(@Param("offset") int offset, @Param("rows") int rows, @Param("s") String keyword);

    int totalCompetitionCreator(@Param("s") String keyword);

    /**
     * Expects an already encoded password; adminResetPassword encodes the plaintext before calling
     * this.
     */
    int adminResetPassword(@Param("id") Long id, @Param("password") String password);

    List<User> export(@Param("type") Integer type, @Param("c") UserCriteria c);

    @Deprecated
    int updateOriginalUser(@Param("newOne") User user);

    int modifyUsername(@Param("uid") Long uid, @Param("username") String username);

    int adminModifyEmail(@Param("uid") Long uid, @Param("email") String email);
}
