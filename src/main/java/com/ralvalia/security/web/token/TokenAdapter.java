/*
 * Builds a login token for a user by wrapping the User in a UserInfo, attaching its role ids from
 * RoleService and its profile from ProfileService, and passing the result to
 * TokenProvider.generate.
 */
package com.ralvalia.security.web.token;

import com.ralvalia.rbac.service.RoleService;
import com.ralvalia.user.Profile;
import com.ralvalia.user.User;
import com.ralvalia.user.UserInfo;
import com.ralvalia.user.service.ProfileService;

import org.springframework.stereotype.Component;

@Component
public class TokenAdapter {

    private final RoleService roleService;
    private final ProfileService profileService;
    private final TokenProvider provider;

    public TokenAdapter(RoleService roleService, ProfileService profileService, TokenProvider provider) {
        this.roleService = roleService;
        this.profileService = profileService;
        this.provider = provider;
    }

    public String token(User user) {
        UserInfo info = new UserInfo(user);
        info.setRoles(roleService.loadByUserId(user.getId()));
        // The profile may be null; TokenProvider then leaves the profile claim out.
        Profile profile = profileService.getProfile(info.getId());
        info.setProfile(profile);
        return provider.generate(info);
    }
}
