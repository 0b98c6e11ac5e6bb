/*
 * Exposes the app's cloud-to-device messaging permission name as a constant that code can
 * reference.
 */
package com.drabevan.hc;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.drabevan.hc.permission.C2D_MESSAGE";
    }
}
