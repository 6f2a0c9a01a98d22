/*
 * Thin service layer over ProfileRepository. Each method forwards its argument unchanged and
 * returns the repository's result, so the int results are the mapper's affected-row counts, with
 * no checks here.
 */
package com.ralvalia.user.service.impl;

import com.ralvalia.user.Profile;
import com.ralvalia.user.repo.ProfileRepository;
import com.ralvalia.user.service.ProfileService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ProfileServiceImpl implements ProfileService {

    /**
     * Constructor-injected by Spring and fixed for the lifetime of the bean.
     */
    private final ProfileRepository repo;

    public ProfileServiceImpl(ProfileRepository repo) {
        this.repo = repo;
    }

    @Override
    public int newProfile(Profile p) {
        return repo.newProfile(p);
    }

    @Override
    public Profile getProfile(Long id) {
        return repo.getProfile(id);
    }

    @Override
    public List<Profile> multiGet(List<Long> ids) {
        return repo.multiGet(ids);
    }

    @Override
    public int modifyProfile(Profile p) {
        return repo.modifyProfile(p);
    }
}
