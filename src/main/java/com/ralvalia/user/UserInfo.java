/*
 * The form of a user carried in the token: identity and contact fields, account flags as booleans,
 * role ids and profile. The User constructor copies neither the password nor roles nor profile, so
 * the latter two stay null until set. The no-argument constructor lets Jackson build instances.
 */
package com.ralvalia.user;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The signed-in user as the token carries it.
 */
@Data
@NoArgsConstructor
public class UserInfo {

    private Long id;

    private String username;

    private String email;

    private String mobile;

    private boolean enabled;

    private boolean accountNonLocked;

    private boolean accountNonExpired;

    private boolean credentialsNonExpired;

    private List<Long> roles;

    private Profile profile;

    public UserInfo(User user) {
        this.id = user.getId();
        this.username = user.getUsername();
        this.email = user.getEmail();
        this.mobile = user.getMobile();
        // Comparing against Integer 1 is null-safe: a null or 0 flag becomes false, and only
        // exactly 1 becomes true.
        this.enabled = Integer.valueOf(1).equals(user.getEnabled());
        this.accountNonLocked = Integer.valueOf(1).equals(user.getAccountNonLocked());
        this.accountNonExpired = Integer.valueOf(1).equals(user.getAccountNonExpired());
        this.credentialsNonExpired = Integer.valueOf(1).equals(user.getCredentialsNonExpired());
    }
}
