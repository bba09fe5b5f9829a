/*
 * Exposes one permission name string as a constant under a nested class.
 */
package com.vk.sdk;

public final class Manifest {
    public static final class permission {
        /* GCM 推送广播接收权限 */
        public static final String C2D_MESSAGE = "com.examplestudio.flirtcity.vk.permission.C2D_MESSAGE";
    }
}
