// Stand-in for the ad SDK's initialization status (not served, not rebuilt). It holds nothing.
package com.google.android.gms.ads.initialization;

/**
 * In the SDK this is an interface that reports adapter states.
 */
public class InitializationStatus {
}
