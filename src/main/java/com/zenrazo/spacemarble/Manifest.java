package com.zenrazo.spacemarble;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission string prefixed with the app package, following the C2D_MESSAGE naming
         * convention.
         */
        public static final String C2D_MESSAGE="com.zenrazo.spacemarble.permission.C2D_MESSAGE";
    }
}
