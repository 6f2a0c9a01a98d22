/*
 * MyBatis mapper for Profile rows, with single and batch reads by id; the int returns of writes
 * are affected-row counts.
 */
package com.ralvalia.user.repo;

import com.ralvalia.user.Profile;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface ProfileRepository {

    int newProfile(Profile profile);

    Profile getProfile(Long id);

    List<Profile> multiGet(List<Long> ids);

    int modifyProfile(Profile profile);
}
