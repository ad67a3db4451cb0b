package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric SDK's Fabric: with() starts nothing.
 */
public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
