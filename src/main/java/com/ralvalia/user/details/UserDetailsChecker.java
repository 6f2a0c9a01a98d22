/*
 * Two status-check hooks on a User; both return void, so rejection is signalled by throwing.
 */
package com.ralvalia.user.details;

import com.ralvalia.user.User;

public interface UserDetailsChecker {
    void precheck(User user);

    void postcheck(User user);
}
