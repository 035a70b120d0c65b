// Stand-in for the ad service's SDK entry point (ads are not rebuilt here; see README). No network:
// it only notes in the log that the app initialised it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context) {
        Log.i("MobileAds", "initialised (stand-in, no ads are fetched)");
    }
}
