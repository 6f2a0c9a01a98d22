package com.ralvalia.user;

import java.util.List;

import lombok.Data;

/**
 * A user with certification, profile and role ids, for other services.
 */
@Data
public class UserBo {

    private User user;

    private Certification certification;

    private Profile profile;

    private List<Long> roles;

    public UserBo(User user, Certification certification, Profile profile) {
        this.user = user;
        this.certification = certification;
        this.profile = profile;
    }
}
