package com.ralvalia.id;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Unique ids of 19 digits: the current time in milliseconds shifted left by 20 bits, counted up
 * within the same millisecond.
 */
public final class IdGenerator {

    private static final AtomicLong LAST = new AtomicLong();

    private IdGenerator() {
    }

    public static long id() {
        long now = System.currentTimeMillis() << 20;
        return LAST.updateAndGet(last -> Math.max(last + 1, now));
    }
}
