/*
 * MyBatis mapper for certification records; the @Param names (offset, rows, c, id, status, reason)
 * are how the mapped statements address the arguments.
 */
package com.ralvalia.user.repo;

import com.ralvalia.user.Certification;
import com.ralvalia.user.domain.CertificationCriteria;
import com.ralvalia.user.domain.CertificationUser;
import com.ralvalia.user.domain.SponsorCertification;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CertificationRepository {

    int addCertification(Certification certification);

    int recommit(Certification certification);

    int addSponsorCertification(SponsorCertification sponsorCertification);

    Certification getCertification(Long id);

    List<Certification> multiGet(List<Long> ids);

    /**
     * Returns one page of certifications with user data as CertificationUser, using the offset and
     * row count from the service's pagination.
     */
    List<CertificationUser> page(@Param("offset") int offset, @Param("rows") int rows, @Param("c") CertificationCriteria criteria);

    /**
     * Counts under the same criteria as page; the service runs the page query only when this is
     * non-zero.
     */
    int total(@Param("c") CertificationCriteria criteria);

    /**
     * status: -1, 驳回
     */
    int chageStatus(@Param("id") long id, @Param("status") int status, @Param("reason") String reason);

    /**
     * CertificationServiceImpl calls this after a status change to APPROVED that updated one row.
     */
    int grant(long id);

    /**
     * Returns the raw int status code, which isCertified maps through Status.valueOf.
     */
    int getStatus(long id);

    /**
     * Supplies the ids that batchReview iterates over.
     */
    List<Long> listPendingIds();

}
