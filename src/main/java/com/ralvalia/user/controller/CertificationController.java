/*
 * Serves the "certification" endpoints: personal and sponsor submission, resubmission, lookup,
 * paging, single and batch review, and a certified-status check. A personal certification takes
 * the current user's id as its own id, which is why "my" and "status" resolve through the
 * inherited userId(). A sponsor certification gets a generated id instead. A single review goes
 * ahead only while the record is still in the DEFAULT status.
 */
package com.ralvalia.user.controller;

import com.ralvalia.common.AbstractController;
import com.ralvalia.common.exception.BizException;
import com.ralvalia.common.exception.NoUserInfoException;
import com.ralvalia.common.page.Pagination;
import com.ralvalia.id.IdGenerator;
import com.ralvalia.user.Certification;
import com.ralvalia.user.domain.BatchReviewRequest;
import com.ralvalia.user.domain.CertificationCriteria;
import com.ralvalia.user.domain.CertificationUser;
import com.ralvalia.user.domain.RejectReason;
import com.ralvalia.user.domain.SponsorCertification;
import com.ralvalia.user.enm.Status;
import com.ralvalia.user.service.CertificationService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("certification")
@Api(tags = "认证")
public class CertificationController extends AbstractController {

    private final CertificationService service;

    public CertificationController(CertificationService service) {
        this.service = service;
    }

    @PostMapping
    @ApiOperation(value = "个人认证", response = Long.class)
    public int addCertification(@RequestBody @ApiParam(value = "认证信息", required = true) Certification c) {
        // The record id is the user id, so each user has one personal certification and
        // myCertification can find it by userId().
        c.setId(userId());
        // The creation time is set on the server in epoch milliseconds, replacing any value from
        // the client.
        c.setCreateTime(System.currentTimeMillis());
        return service.addCertification(c);
    }

    @PutMapping
    @ApiOperation("重新提交审核")
    public int recommit(@RequestBody @ApiParam(value = "认证信息", required = true) Certification c) {
        c.setId(userId());
        // Clears the stored rejection reason so the resubmitted record carries no earlier
        // rejection.
        c.setReason(null);
        return this.service.recommit(c);
    }

    @PostMapping("sponsor")
    @ApiOperation("主办方认证")
    public int addSponsorCertification(@RequestBody @ApiParam(value = "认证信息", required = true) SponsorCertification c) {
        // Sponsor records get a new id from IdGenerator rather than the user id.
        c.setId(IdGenerator.id());
        return service.addSponsorCertification(c);
    }

    /**
     * The id must be exactly 19 digits, so "my" and "status" never match this path.
     */
    @GetMapping("{id:^\\d{19}$}")
    @ApiOperation("根据id获取认证信息")
    public Certification getCertification(@PathVariable @ApiParam(value = "认证信息id", required = true) Long id) {
        return this.service.getCertification(id);
    }

    @GetMapping("my")
    @ApiOperation("我的认证信息")
    public Certification myCertification() {
        return this.service.getCertification(userId());
    }

    /**
     * The page may have any number of digits and the size one to three, so /2/20 matches and
     * /2/1000 does not.
     */
    @GetMapping("{page:^\\d+$}/{size:^\\d{1,3}$}")
    @ApiOperation("分页")
    public Pagination<CertificationUser> page(@PathVariable @ApiParam("页码") int page,
                                              @PathVariable @ApiParam("分页大小") int size,
                                              @ApiParam("查询参数") CertificationCriteria c) {
        Pagination<CertificationUser> p = new Pagination<>(page, size);
        // The service fills the Pagination object in place, and that same object is returned.
        this.service.page(p, c);
        return p;
    }

    /**
     * The API description gives -1 for reject and 1 for approve.
     */
    @PutMapping("{id:^\\d{19}$}/{status:-?[0,1]}")
    @ApiOperation("审核")
    public int review(@PathVariable @ApiParam("认证资料ID") long id,
                      @PathVariable @ApiParam("审核结果，-1:驳回, 1:通过") int status,
                      @RequestBody @ApiParam("驳回原因") RejectReason rejectReason) {
        Status s = Status.valueOf(status);
        Certification c = this.service.getCertification(id);
        // The record is read before writing, and any status other than DEFAULT throws
        // BizException, so a record that has already been reviewed cannot be reviewed again here.
        if (Status.valueOf(c.getStatus()) != Status.DEFAULT) {
            throw new BizException("非待审核状态");
        }
        // The request body is required, and its reason is forwarded even when the result is an
        // approval.
        return this.service.review(id, s, rejectReason.getReason());
    }

    @PutMapping("batch/approve")
    @ApiOperation("批量审核全部待审核认证")
    public int batchReview(@RequestBody @ApiParam("审核结果") BatchReviewRequest request) {
        // A missing body or a null approval flag is rejected before the service is called.
        if (request == null || request.getApproved() == null) {
            throw new BizException("审核结果不能为空");
        }
        return this.service.batchReview(request.getApproved());
    }

    @GetMapping("status")
    public boolean isCertified() {
        Long id = userId();
        // A missing current user throws NoUserInfoException instead of querying with a null id.
        if (id == null) {
            throw new NoUserInfoException("未获取到用户信息");
        }
        return this.service.isCertified(id);
    }

}
