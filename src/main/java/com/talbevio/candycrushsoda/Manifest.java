/*
 * Holds permission name strings as compile-time constants in a nested permission class, so code
 * can refer to them as Manifest.permission.NAME.
 */
package com.talbevio.candycrushsoda;

public final class Manifest {
    public static final class permission {
        /**
         * C2D_MESSAGE is prefixed with this app's own package name, while every other constant
         * uses the launcher package prefix.
         */
        public static final String C2D_MESSAGE = "com.talbevio.candycrushsoda.permission.C2D_MESSAGE";
        public static final String INSTALL_SHORTCUT = "com.talbevio.launcher.permission.candycrushsoda.INSTALL_SHORTCUT";
        public static final String PRELOAD_WORKSPACE = "com.talbevio.launcher.permission.candycrushsoda.PRELOAD_WORKSPACE";
        public static final String READ_SETTINGS = "com.talbevio.launcher.permission.candycrushsoda.READ_SETTINGS";
        public static final String RECEIVE_LAUNCH_BROADCASTS = "com.talbevio.launcher.permission.candycrushsoda.RECEIVE_LAUNCH_BROADCASTS";
        public static final String UNINSTALL_SHORTCUT = "com.talbevio.launcher.permission.candycrushsoda.UNINSTALL_SHORTCUT";
        public static final String WRITE_SETTINGS = "com.talbevio.launcher.permission.candycrushsoda.WRITE_SETTINGS";
    }
}
