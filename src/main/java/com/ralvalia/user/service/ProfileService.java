/*
 * Service facade over profile storage, mirroring ProfileRepository method for method.
 */
package com.ralvalia.user.service;

import com.ralvalia.user.Profile;

import java.util.List;

public interface ProfileService {

    int newProfile(Profile profile);

    Profile getProfile(Long id);

    List<Profile> multiGet(List<Long> ids);

    int modifyProfile(Profile profile);
}
