// Stand-in for Google Mobile Ads (not served by a registry; an ad service is not rebuilt):
// there is no ad service to start, so initialize does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
