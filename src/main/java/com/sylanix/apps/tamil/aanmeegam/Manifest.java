/*
 * Exposes a single permission name string as a constant under a nested permission class.
 */
package com.sylanix.apps.tamil.aanmeegam;

public final class Manifest {

    public final static class permission {

        public final static String C2D_MESSAGE = "com.sylanix.apps.tamil.aanmeegam.permission.C2D_MESSAGE";
    }
}
