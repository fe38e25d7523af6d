/*
 * Holds the name string of the JPush message permission.
 */
package com.gallanor.app;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.gallanor.app.permission.JPUSH_MESSAGE";
    }
}
