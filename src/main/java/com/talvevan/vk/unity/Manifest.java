/*
 * Holds the C2D_MESSAGE permission name as a constant.
 */
package com.talvevan.vk.unity;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pelberex.flirtcity.vk.permission.C2D_MESSAGE";
    }
}
