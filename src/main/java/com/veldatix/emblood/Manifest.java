/*
 * Holds one permission-name string constant, nested under a permission class.
 */
package com.veldatix.emblood;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.veldatix.emblood.permission.C2D_MESSAGE";
    }
}
