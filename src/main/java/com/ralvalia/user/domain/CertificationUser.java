package com.ralvalia.user.domain;

import com.ralvalia.user.Certification;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A certification with its user's name and email, for the review list.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CertificationUser extends Certification {

    private String username;

    private String email;
}
