/*
 * Stand-in for the AdMob SDK's banner sizes, which are not served here: the smart banner is 50 dp
 * high on every screen.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int heightInDp;

    private AdSize(int heightInDp) {
        this.heightInDp = heightInDp;
    }

    public int getHeightInPixels(Context context) {
        return (int) (heightInDp * context.getResources().getDisplayMetrics().density);
    }
}
