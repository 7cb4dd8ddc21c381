package at.samsung.powersleep;

/**
 * Stub class for the <code>AndroidManifest.xml</code> file. 
 */
public final class Manifest {
    /**
     * Possible Permissions that can be set.
     */
    public static final class permission {
        /**
         * Permission to subscribe and receive messages.
         */
        public static final String C2D_MESSAGE = "at.samsung.powersleep.permission.C2D_MESSAGE";
    }
}
