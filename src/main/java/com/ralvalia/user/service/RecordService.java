/*
 * Records a user's login; the shown implementation writes it asynchronously.
 */
package com.ralvalia.user.service;

import com.ralvalia.user.User;

public interface RecordService {
    /**
     * 记录最后一次登陆时间
     *
     * @param user
     */
    void record(User user);
}
