/*
 * Writes a user's last-login time through UserRepository.
 */
package com.ralvalia.user.service.impl;

import com.ralvalia.user.User;
import com.ralvalia.user.repo.UserRepository;
import com.ralvalia.user.service.RecordService;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class RecordServiceImpl implements RecordService {

    private final UserRepository repo;

    public RecordServiceImpl(UserRepository repo) {
        this.repo = repo;
    }

    /**
     * Runs on the asyncTask executor, so the caller returns before the update happens. The
     * timestamp is taken when the task executes, in epoch milliseconds, and a failure does not
     * propagate to the caller.
     */
    @Override
    @Async("asyncTask")
    public void record(User user) {
        repo.recordLoginTime(user.getId(), System.currentTimeMillis());
    }
}
