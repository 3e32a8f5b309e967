/*
 * Holds two permission name strings, each prefixed with this app's package, as constants other
 * code can reference.
 */
package com.jalvilix.android.v1_0_1;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.jalvilix.android.v1_0_1.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE=
                "com.jalvilix.android.v1_0_1.permission.MAPS_RECEIVE";
    }
}
