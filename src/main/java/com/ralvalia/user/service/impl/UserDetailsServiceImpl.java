/*
 * Implements UserService on top of the user, certification and profile mappers plus a
 * PasswordEncoder. Lookups mostly delegate; loadUserByUsername throws when no user exists and
 * loadUserByMobile validates the number first. The listing methods count first and fetch a page
 * only when the count is non-zero. page and export then join each user with its certification by
 * id, and export also joins the profile. Write methods return the mapper's row count, and newUser
 * and adminResetPassword act only on a count of exactly 1.
 */
package com.ralvalia.user.service.impl;

import com.ralvalia.common.exception.BizException;
import com.ralvalia.common.page.Pagination;
import com.ralvalia.common.util.Regex;
import com.ralvalia.common.util.RegexUtil;
import com.ralvalia.security.crypto.password.PasswordEncoder;
import com.ralvalia.security.exception.UsernameNotFoundException;
import com.ralvalia.user.Certification;
import com.ralvalia.user.Profile;
import com.ralvalia.user.User;
import com.ralvalia.user.domain.UserCriteria;
import com.ralvalia.user.domain.UserExport;
import com.ralvalia.user.repo.CertificationRepository;
import com.ralvalia.user.repo.ProfileRepository;
import com.ralvalia.user.repo.UserRepository;
import com.ralvalia.user.service.UserService;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Registered under the explicit bean name userDetailServiceImpl, which is the name a qualifier
 * must use to select it.
 */
@Service("userDetailServiceImpl")
public class UserDetailsServiceImpl implements UserService {

    private final UserRepository repo;
    private final CertificationRepository crepo;
    private final PasswordEncoder encoder;
    private final ProfileRepository prepo;

    public UserDetailsServiceImpl(UserRepository repo, CertificationRepository crepo, PasswordEncoder encoder, ProfileRepository prepo) {
        this.repo = repo;
        this.crepo = crepo;
        this.encoder = encoder;
        this.prepo = prepo;
    }

    @Override
    public User loadUserById(Long id) {
        return repo.loadUserById(id);
    }

    /**
     * Unlike getUserByUsername, which passes a null result through, this throws
     * UsernameNotFoundException when the mapper finds no user.
     */
    @Override
    public User loadUserByUsername(String username) {
        User user = repo.loadUserByUsername(username);
        if (user == null) {
            throw new UsernameNotFoundException("用户名未找到 [" + username + "]");
        }

        return user;
    }

    @Override
    public User loadUserByEmail(String email) {
        return repo.loadUserByEmail(email);
    }

    /**
     * Rejects a number that fails Regex.MOBILE before any query runs.
     */
    @Override
    public User loadUserByMobile(String mobile) {
        if (!RegexUtil.matches(Regex.MOBILE, mobile)) {
            throw new BizException("无效手机号");
        }

        return repo.loadUserByMobile(mobile);
    }

    @Override
    public User getUserByUsername(String username) {
        return repo.loadUserByUsername(username);
    }

    @Override
    public int newUser(User user) {
        // grant runs only when the insert reports one row. Because grant reads user.getId(), the
        // insert must have filled the id back into the passed User.
        int i = repo.newUser(user);
        if (i == 1) {
            repo.grant(user.getId());
        }

        return i;
    }

    @Override
    public void page(Pagination<UserCertification> p, Integer type, UserCriteria c) {
        // Counts first; a zero total skips both the page query and the certification lookup.
        int total = repo.total(type, c);
        p.setTotal(total);
        if (total != 0) {
            List<User> users = repo.page(startOffset(p), p.getPageSize(), type, c);
            List<Long> ids = users.stream().map(User::getId).collect(Collectors.toList());
            // Certifications are fetched in one batch for the page's user ids and keyed by
            // Certification id, which this join matches against the user id.
            List<Certification> certificationList = crepo.multiGet(ids);
            // Collectors.toMap throws IllegalStateException if two certifications share an id.
            Map<Long, Certification> map = certificationList.stream().collect(Collectors.toMap(Certification::getId, Function.identity()));

            List<UserCertification> collect = users.stream().map(u -> {
                // A user with no certification gets an empty real name rather than null.
                String realName = "";
                if (map.get(u.getId()) != null) {
                    realName = map.get(u.getId()).getRealName();
                }
                return new UserCertification(realName, u);
            }).collect(Collectors.toList());

            p.setList(collect);
        }
    }

    @Override
    public List<User> multiGet(List<Long> ids) {
        return repo.multiGet(ids);
    }

    @Override
    public void competitionCreator(Pagination<User> p, String kw) {
        int total = repo.totalCompetitionCreator(kw);
        p.setTotal(total);

        if (total != 0) {
            List<User> creators = repo.competitionCreator(startOffset(p), p.getPageSize(), kw);
            p.setList(creators);
        }
    }

    @Override
    public String adminResetPassword(Long id) {
        // The hyphens are removed from a random UUID, leaving 32 hex characters, and the first 8
        // of them become the plaintext password.
        String randomPassword = UUID.randomUUID()
                .toString()
                .replace("-","")
                .substring(0, 8);

        // Only the encoded value is stored; the plaintext is returned to the caller only when
        // exactly one row was updated.
        int line = repo.adminResetPassword(id, encoder.encode(randomPassword));
        if (line == 1) {
            return randomPassword;
        }

        // Any other row count, such as 0 for an unknown id, throws BizException.
        throw new BizException("更新密码失败");
    }

    @Override
    public List<UserExport> export(Integer type, UserCriteria c) throws ExecutionException, InterruptedException {
        List<User> users = repo.export(type, c);
        List<Long> ids = users.stream().map(User::getId).collect(Collectors.toList());

        // With no executor given, both batch reads run concurrently on the common ForkJoinPool.
        CompletableFuture<List<Certification>> f1 = CompletableFuture.supplyAsync(() -> crepo.multiGet(ids));
        CompletableFuture<List<Profile>> f2 = CompletableFuture.supplyAsync(() -> prepo.multiGet(ids));

        // thenCombine waits for both lists. get() then blocks, and a mapper failure surfaces as
        // the ExecutionException that the method declares.
        return f1.thenCombine(f2, (l1, l2) -> {
            Map<Long, Certification> certificationMap = l1.stream().collect(Collectors.toMap(Certification::getId, Function.identity()));
            Map<Long, Profile> profileMap = l2.stream().collect(Collectors.toMap(Profile::getId, Function.identity()));

            // The output keeps the order of users returned by export; a missing certification or
            // profile is passed to UserExport as null.
            return users.stream().map(u -> new UserExport(u, certificationMap.get(u.getId()), profileMap.get(u.getId())))
                    .collect(Collectors.toList());
        }).get();

    }

    @Override
    public int modifyUsername(Long uid, String username) {
        return repo.modifyUsername(uid, username);
    }

    @Override
    public int adminModifyEmail(Long uid, String email) {
        return repo.adminModifyEmail(uid, email);
    }

    @Override
    public int enabled(long id, int enabled) {
        return repo.enabled(id, enabled);
    }

    @Override
    public int updateOriginalUser(User user) {
        return repo.updateOriginalUser(user);
    }
}
