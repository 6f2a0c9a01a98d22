/*
 * Makes numeric verification codes from one shared SecureRandom.
 */
package com.ralvalia.common.random;

import java.security.SecureRandom;

public final class RandomCode {

    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomCode() {
    }

    /**
     * A 6-digit verification code, from 100000 to 999999.
     */
    public static int random() {
        // nextInt(900000) gives 0 to 899999, so the sum always has six digits.
        return 100000 + RANDOM.nextInt(900000);
    }
}
