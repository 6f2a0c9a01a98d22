/*
 * Permission with an extra int, bound, that getAllWithBound fills for one role.
 */
package com.ralvalia.rbac.domain;

public class PermissionBound extends Permission{

    private int bound;

    public int getBound() {
        return bound;
    }

    public void setBound(int bound) {
        this.bound = bound;
    }
}
