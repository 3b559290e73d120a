/*
 * Holds the app's custom permission name as a string constant.
 */
package com.talderia.tw;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.talderia.tw.permission.JPUSH_MESSAGE";
    }
}
