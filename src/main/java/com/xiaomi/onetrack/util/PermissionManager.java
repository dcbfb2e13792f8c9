/*
 * A set of granted names fixed when it is built. Duplicates collapse, and a check is an exact,
 * case-sensitive match.
 */
package com.xiaomi.onetrack.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The privacy permissions that the host granted, such as "ot_monitor" and "ot_failed".
 */
public class PermissionManager {
    private final Set<String> permitted;

    /**
     * With no arguments the set is empty and every check is false.
     */
    public PermissionManager(String... permissions) {
        this.permitted = new HashSet<>(Arrays.asList(permissions));
    }

    public boolean isPermitted(String permission) {
        return permitted.contains(permission);
    }
}
