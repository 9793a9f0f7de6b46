/*
 * Declares the package's C2D_MESSAGE permission name as a string constant for code use.
 */
package com.braletro.lolix.rubiccubezone;

/**
 * Application-specific permission definitions.
 */

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.braletro.lolix.rubiccubezone.permission.C2D_MESSAGE";
    }
}
