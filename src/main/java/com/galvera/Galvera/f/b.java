/*
 * Each field stays null until assigned, as AccountJobsTest.start does.
 */
package com.galvera.Galvera.f;

/**
 * Client id, client secret and redirect URI, set by the SDK's caller before logging in.
 */
public final class b {
    public static String a;
    public static String b;
    public static String c;
}
