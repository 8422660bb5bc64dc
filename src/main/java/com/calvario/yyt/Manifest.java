/*
 * Declares one permission name string constant in a nested permission class.
 */
package com.calvario.yyt;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.calvario.yyt.permission.JPUSH_MESSAGE";
    }
}
