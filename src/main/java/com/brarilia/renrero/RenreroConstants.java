/*
 * Holds one shared version code for the rest of the program.
 */
package com.brarilia.renrero;

public final class RenreroConstants {
    /**
     * A boxed Integer is not a compile-time constant, so other classes read its value at run time
     * instead of copying it in when compiled.
     */
    public static final Integer VERSION_CODE = 266;
}
