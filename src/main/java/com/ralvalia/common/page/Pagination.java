/*
 * Carries a page request (page number and size) and receives the total count and the rows a query
 * fills in.
 */
package com.ralvalia.common.page;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One page of a list. Pages count from 1.
 */
@Getter
@Setter
public class Pagination<T> {

    private int page;

    private int size;

    private int total;

    private List<T> list = new ArrayList<>();

    public Pagination(int page, int size) {
        this.page = page;
        this.size = size;
    }

    /**
     * Returns the same value as getSize, but is kept out of JSON so the size is serialized once,
     * as "size".
     */
    @JsonIgnore
    public int getPageSize() {
        return size;
    }
}
