package com.ralvalia.common.page;

public interface PageHandler {

    /**
     * Rows to skip before the given page; page 1 (or less) starts at 0.
     */
    default int startOffset(Pagination<?> p) {
        return (Math.max(p.getPage(), 1) - 1) * p.getPageSize();
    }
}
