/*
 * One spreadsheet row of the user export, built from a user and an optional certification and
 * profile. Each field becomes a column headed by its @ExcelProperty name.
 */
package com.ralvalia.user.domain;

import com.alibaba.excel.annotation.ExcelProperty;
import com.ralvalia.user.Certification;
import com.ralvalia.user.Profile;
import com.ralvalia.user.User;
import com.ralvalia.user.enm.Status;

import lombok.Data;

/**
 * One row of the user export.
 */
@Data
public class UserExport {

    @ExcelProperty("用户ID")
    private String id;

    @ExcelProperty("用户名")
    private String username;

    @ExcelProperty("邮箱")
    private String email;

    @ExcelProperty("手机号")
    private String mobile;

    @ExcelProperty("真实姓名")
    private String realName;

    @ExcelProperty("认证状态")
    private String status;

    @ExcelProperty("所在单位(学校)")
    private String company;

    @ExcelProperty("职位(专业年级)")
    private String job;

    /**
     * Certification and profile may be null; their columns stay empty then.
     */
    public UserExport(User u, Certification c, Profile p) {
        // The id is written as text so Excel does not show a long id as a number limited to 15
        // significant digits. A null id becomes the text "null".
        this.id = String.valueOf(u.getId());
        this.username = u.getUsername();
        this.email = u.getEmail();
        this.mobile = u.getMobile();
        if (c != null) {
            this.realName = c.getRealName();
            // The status column shows the description that Status gives for the numeric code,
            // rather than the number itself.
            this.status = Status.valueOf(c.getStatus()).getDescription();
        }
        if (p != null) {
            this.company = p.getCompany();
            this.job = p.getJob();
        }
    }
}
