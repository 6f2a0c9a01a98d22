/*
 * Implements the certification workflow over CertificationRepository, and uses UserRepository to
 * flag a user as verified on approval. Most methods delegate directly. page counts first and
 * fetches rows only for a non-zero total. review changes the status and, on approval, grants the
 * certification and marks the user verified inside one transaction. batchReview applies a single
 * decision to every pending id by calling review for each.
 */
package com.ralvalia.user.service.impl;

import com.ralvalia.common.page.Pagination;
import com.ralvalia.user.Certification;
import com.ralvalia.user.domain.CertificationCriteria;
import com.ralvalia.user.domain.CertificationUser;
import com.ralvalia.user.domain.SponsorCertification;
import com.ralvalia.user.enm.Status;
import com.ralvalia.user.repo.CertificationRepository;
import com.ralvalia.user.repo.UserRepository;
import com.ralvalia.user.service.CertificationService;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CertificationServiceImpl implements CertificationService {

    private final CertificationRepository repo;

    private final UserRepository userRepo;

    public CertificationServiceImpl(CertificationRepository repo, UserRepository userRepo) {
        this.repo = repo;
        this.userRepo = userRepo;
    }

    @Override
    public int addCertification(Certification certification) {
        return repo.addCertification(certification);
    }

    @Override
    public int recommit(Certification certification) {
        return repo.recommit(certification);
    }

    @Override
    public int addSponsorCertification(SponsorCertification sponsorCertification) {
        return repo.addSponsorCertification(sponsorCertification);
    }

    @Override
    public Certification getCertification(Long id) {
        return repo.getCertification(id);
    }

    @Override
    public List<Certification> multiGet(List<Long> ids) {
        return repo.multiGet(ids);
    }

    @Override
    public void page(Pagination<CertificationUser> pagination, CertificationCriteria c) {
        // Status.valueOf throws BizException for an unknown status code, so bad criteria are
        // rejected before any query runs; the returned constant itself is discarded.
        if (c.getStatus() != null) { Status.valueOf(c.getStatus()); }
        int total = repo.total(c);
        pagination.setTotal(total);

        // With a zero total, no page query runs and the pagination's list is left as it was.
        if (total != 0) {
            pagination.setList(
                    repo.page(startOffset(pagination), pagination.getPageSize(), c)
            );
        }
    }

    @Override
    @Transactional(rollbackFor = RuntimeException.class)
    public int review(long id, Status s, String reason) {
        // The same id is passed to the certification and the user updates, so this code treats the
        // certification id and the user id as one key.
        int i = repo.chageStatus(id, s.getCode(), reason);
        // Grant and verification happen only when exactly one row changed and the new status is
        // APPROVED; a rejection just records the status and the reason.
        if (i == 1 && Status.APPROVED.equals(s)) {
            repo.grant(id);
            userRepo.markAsVerified(id);
        }
        return i;
    }

    @Override
    @Transactional(rollbackFor = RuntimeException.class)
    public int batchReview(boolean approved) {
        // For example, three pending ids that each update one row give a count of 3; each review
        // gets a null reason.
        List<Long> ids = repo.listPendingIds();
        Status status = approved ? Status.APPROVED : Status.REJECTED;
        int count = 0;
        for (Long id : ids){
            count += review(id, status, null);
        }

        return count;
    }

    @Override
    public boolean isCertified(long id) {
        try {
            // Any exception, including BizException for an unknown code, is caught here and
            // reported as not certified.
            return Status.APPROVED == Status.valueOf(repo.getStatus(id));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
