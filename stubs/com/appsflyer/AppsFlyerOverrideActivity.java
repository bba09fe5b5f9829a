package com.appsflyer;

import com.pelberex.flirtcity.PlayerNativeActivity;

/**
 * Stand-in for the attribution SDK's Unity activity, which StartProxyActivity starts by name:
 * the game's own activity under that name.
 */
public class AppsFlyerOverrideActivity extends PlayerNativeActivity
{
}
