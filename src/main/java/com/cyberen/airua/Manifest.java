package com.cyberen.airua;

/**
 * A class containing nested classes that mirror the Manifest file.
 * <p>
 * It gives access to permission strings that can be used in our Java code.
 */
public final class Manifest {
    /**
     * Permissions stated in the manifest.
     */
    public static final class permission {
        /**
         * Permission to be able to receive C2D messages.
         */
        public final static String C2D_MESSAGE = "com.cyberen.airua.permission.C2D_MESSAGE";
    }
}
