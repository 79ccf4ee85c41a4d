/*
 * Holds a custom C2D_MESSAGE permission name as a string constant.
 */
package com.drarivio.ebookconverter;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.drarivio.doctopdfconverterpro.permission.C2D_MESSAGE";
    }
}
