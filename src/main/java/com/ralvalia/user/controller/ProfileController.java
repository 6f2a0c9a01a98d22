/*
 * Serves the "profile" endpoints to create, update and read profiles. Writes always take the
 * current user's id from the inherited userId(), so each profile is keyed by its user id, and that
 * is why getProfile accepts a user id. Only creation requires company and job to be filled in.
 */
package com.ralvalia.user.controller;

import com.ralvalia.common.AbstractController;
import com.ralvalia.common.exception.BizException;
import com.ralvalia.user.Profile;
import com.ralvalia.user.service.ProfileService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "用户资料")
@RestController
@RequestMapping("profile")
public class ProfileController extends AbstractController {

    private final ProfileService service;

    public ProfileController(ProfileService service) {
        this.service = service;
    }

    @PostMapping
    @ApiOperation(value = "保存", response = Integer.class)
    public int newProfile(@ApiParam(value = "用户资料", required = true) @RequestBody Profile p) {

        // hasText rejects null, empty and whitespace-only values.
        if (!StringUtils.hasText(p.getCompany())) {
            throw new BizException("所在单位(学校)不能为空");
        }

        if (!StringUtils.hasText(p.getJob())) {
            throw new BizException("职位(专业年级)不能为空");
        }
        // The id is set after validation and replaces any id sent in the body, so a profile is
        // always saved under the caller's own user id.
        p.setId(userId());
        return this.service.newProfile(p);
    }

    @PutMapping
    @ApiOperation(value = "修改我的资料", response = Integer.class)
    public int modify(@ApiParam(value = "用户资料", required = true) @RequestBody Profile p) {
        // Any id in the body is replaced with the caller's id, and none of the company or job
        // checks from newProfile apply here.
        p.setId(userId());
        return this.service.modifyProfile(p);
    }

    @GetMapping("me")
    @ApiOperation(value = "我的资料", response = Profile.class)
    public Profile myProfile() {
        // Looks up the profile by the current user id, the same key used when it was saved.
        return this.service.getProfile(userId());
    }

    /**
     * Requires exactly 19 digits, so "me" never matches this path.
     */
    @GetMapping("{id:^\\d{19}$}")
    @ApiOperation(value = "根据用户id获取用户资料", response = Profile.class)
    public Profile getProfile(@PathVariable @ApiParam(value = "用户id", required = true) Long id) {
        return this.service.getProfile(id);
    }

}
