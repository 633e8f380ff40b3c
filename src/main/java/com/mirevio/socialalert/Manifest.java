/*
 * Declares the package's C2D_MESSAGE permission name as a string constant.
 */
package com.mirevio.socialalert;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.mirevio.socialalert.permission.C2D_MESSAGE";
    }
}
