/*
 * Stand-in for the ad network SDK's ad type (the SDK can't be had). Only the two types the app asks for.
 */
package com.solvelin.ads;

public enum AdType {
	Interstitial, Rewarded
}
