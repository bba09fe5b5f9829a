package com.pelberex.flirtcity.vk;

/**
 * Same permission string as com.pelberex.flirtcity.Manifest, declared under the vk package.
 */
public final class Manifest 
{
	public static final class permission 
	{
		public static final String C2D_MESSAGE = "com.pelberex.flirtcity.vk.permission.C2D_MESSAGE";
	}	
}
