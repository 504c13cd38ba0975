package cz.callelor;

/**
 * Holds this app's custom permission names as string constants.
 */
public final class Manifest {
    public static final class permission {
        /** Permission necessary to receive Google Play Services registration.
         */
        public static final java.lang.String C2D_MESSAGE="cz.callelor.permission.C2D_MESSAGE";
    }
}
