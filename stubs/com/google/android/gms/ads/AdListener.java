// Stand-in for the ad SDK's ad listener (not served, not rebuilt). The screens override
// onAdOpened, which the ad view calls when the user opens the ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }
}
