/*
 * Holds the package's cloud-to-device message permission name as a constant.
 */
package com.fenlavel.android.beeper_android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenlavel.android.beeper_android.permission.C2D_MESSAGE";
    }
}
