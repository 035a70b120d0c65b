// Stand-in for the ad service's ad listener (ads are not rebuilt here; see README).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
