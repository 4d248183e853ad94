/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package net.ralvalix.connect;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.ralvalix.connect.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "net.ralvalix.connect.permission.MIPUSH_RECEIVE";
    }
}
