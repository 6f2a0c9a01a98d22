/*
 * Assembles UserBo objects for internal callers under user/rpc, combining a user with its
 * certification, profile and role ids. The single lookup loads the user first and then fetches the
 * other three concurrently, blocking the request thread until they all finish. The batch lookup
 * runs four batch queries in parallel, indexes each by user id, and joins them on the users that
 * were found. Both return null when no user is found.
 */
package com.ralvalia.user.controller;

import com.ralvalia.common.AbstractController;
import com.ralvalia.rbac.service.RoleService;
import com.ralvalia.user.Certification;
import com.ralvalia.user.Profile;
import com.ralvalia.user.User;
import com.ralvalia.user.UserBo;
import com.ralvalia.user.service.CertificationService;
import com.ralvalia.user.service.ProfileService;
import com.ralvalia.user.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("user/rpc")
public class InternalRpcController extends AbstractController {

    private final static Logger log = LoggerFactory.getLogger(InternalRpcController.class);
    private final UserService uservice;
    private final CertificationService cservice;
    private final ProfileService pservice;
    private final RoleService rservice;

    public InternalRpcController(UserService uservice, CertificationService cservice, ProfileService pservice, RoleService rservice) {
        this.uservice = uservice;
        this.cservice = cservice;
        this.pservice = pservice;
        this.rservice = rservice;
    }

    @GetMapping("bo/{id:^\\d+$}")
    public UserBo getUerBoById(@PathVariable long id) throws ExecutionException, InterruptedException {
        // The user is loaded synchronously first, so an unknown id returns null without starting
        // the other three lookups.
        User user = this.uservice.loadUserById(id);
        if (user != null) {
            // supplyAsync with no executor runs on the common ForkJoinPool.
            CompletableFuture<Certification> cf = CompletableFuture.supplyAsync(() -> cservice.getCertification(id));
            CompletableFuture<Profile> pf = CompletableFuture.supplyAsync(() -> pservice.getProfile(id));
            CompletableFuture<List<Long>> rf = CompletableFuture.supplyAsync(() -> rservice.loadByUserId(id));
            // Certification and profile are combined into a UserBo, and the roles are set once the
            // role lookup completes. get() blocks, and a failure in any lookup surfaces as
            // ExecutionException.
            return cf.thenCombine(pf, (c, p) -> new UserBo(user, c, p))
                    .thenCombine(rf, (u, r) -> {
                        u.setRoles(r);
                        return u;
                    }).get();
        }
        return null;
    }

    @PostMapping("bo/multi")
    public List<UserBo> multiGetById(@RequestBody List<Long> ids) throws ExecutionException, InterruptedException {
        // The merge function keeps the later entry when an id repeats instead of throwing
        // IllegalStateException; for two users with id 5, the second one is kept.
        CompletableFuture<Map<Long, User>> uf = CompletableFuture.supplyAsync(() -> uservice.multiGet(ids))
                .thenApply(list -> list.stream().collect(Collectors.toMap(User::getId, Function.identity(), (k1, k2) -> k2)));

        CompletableFuture<Map<Long, Certification>> cf = CompletableFuture.supplyAsync(() -> cservice.multiGet(ids))
                .thenApply(list -> list.stream().collect(Collectors.toMap(Certification::getId, Function.identity(), (k1, k2) -> k2)));

        CompletableFuture<Map<Long, Profile>> pf = CompletableFuture.supplyAsync(() -> pservice.multiGet(ids))
                .thenApply(list -> list.stream().collect(Collectors.toMap(Profile::getId, Function.identity(), (k1, k2) -> k2)));

        CompletableFuture<Map<Long, List<Long>>> rf = CompletableFuture.supplyAsync(() -> rservice.getRoleUserBindings(ids))
                .thenApply(list -> {
                    // Groups bindings by subject id, so bindings (5,1), (5,2) and (7,1) become
                    // {5=[1,2], 7=[1]}.
                    Map<Long, List<Long>> m = new HashMap<>();
                    list.forEach(b -> m.computeIfAbsent(b.getSubjectId(), k -> new ArrayList<>())
                            .add(b.getRoleId()));
                    return m;
                });

        // Waits for all four lookups, so the get() calls below return at once; join throws
        // CompletionException if any lookup failed.
        CompletableFuture.allOf(uf, cf, pf, rf).join();
        Map<Long, User> umap = uf.get();
        Map<Long, Certification> cmap = cf.get();
        Map<Long, Profile> pmap = pf.get();
        Map<Long, List<Long>> rmap = rf.get();
        // Only ids that have a user row appear in the output. Missing certifications, profiles or
        // roles become null fields, and when no users are found the method returns null rather
        // than an empty list.
        if (!CollectionUtils.isEmpty(umap)) {
            List<UserBo> list = new ArrayList<>();
            // The output order follows the map's iteration, not the order of the requested ids.
            umap.forEach((k, v) -> {
                UserBo bo = new UserBo(v, cmap.get(k), pmap.get(k));
                bo.setRoles(rmap.get(k));
                list.add(bo);
            });
            return list;
        }
        return null;
    }

}
