/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.melvomex.gss;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.melvomex.gss.permission.C2D_MESSAGE";
    }
}
