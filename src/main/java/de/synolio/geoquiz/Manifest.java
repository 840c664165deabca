/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package de.synolio.geoquiz;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="de.synolio.geoquiz.permission.C2D_MESSAGE";
    }
}
