/*
 * Service contract for certifications: submission, resubmission, lookup, paging, review and
 * certified-status queries. It extends PageHandler, which supplies page offsets for the repository
 * queries.
 */
package com.ralvalia.user.service;

import com.ralvalia.common.page.PageHandler;
import com.ralvalia.common.page.Pagination;
import com.ralvalia.user.Certification;
import com.ralvalia.user.domain.CertificationCriteria;
import com.ralvalia.user.domain.CertificationUser;
import com.ralvalia.user.domain.SponsorCertification;
import com.ralvalia.user.enm.Status;

import java.util.List;

public interface CertificationService extends PageHandler {

    int addCertification(Certification certification);

    int recommit(Certification certification);

    int addSponsorCertification(SponsorCertification sponsorCertification);

    Certification getCertification(Long id);

    List<Certification> multiGet(List<Long> ids);

    void page(Pagination<CertificationUser> pagination, CertificationCriteria c);

    /**
     * 审核
     *
     * @param id     当前个人认证/企业认证Id
     * @param status 审核状态, 1 => 通过, -1 => 驳回
     */
    int review(long id, Status status, String reason);

    /**
     * In the shown implementation this is true only when the stored code maps to APPROVED, and any
     * lookup failure yields false.
     */
    boolean isCertified(long id);

    /**
     * Applies one decision to every pending certification and returns how many were changed.
     */
    int batchReview(boolean approved);
}
