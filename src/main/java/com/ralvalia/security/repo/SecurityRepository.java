package com.ralvalia.security.repo;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SecurityRepository {
  /**
   * 修改密码.
   *
   * @param id              用户id
   * @param encodedPassword 加密后的密码
   * @return 受影响行数
   */
  int changePassword(@Param("id") long id, @Param("encodedPassword") String encodedPassword);

  String getPassword(long id);

  /**
   * 重置密码.
   *
   * @param email           邮箱
   * @param encodedPassword 加密密码
   * @return 受影响行数
   */
  int resetPassword(@Param("email") String email, @Param("encodedPassword") String encodedPassword);

  int changeEmail(@Param("id") long id, @Param("email") String email);

  int setMobile(@Param("id") long id, @Param("mobile") String mobile);

  String exist(@Param("type") int type, @Param("source") String source);
}
