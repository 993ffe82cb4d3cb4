// Stand-in for Google's mobile ads SDK, which is not served here: no ad is ever served, so
// onAdLoaded is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
