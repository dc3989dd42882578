/*
 * Activity base whose class initializer sets the inherited static flags that mark a no-ads build
 * with ads disabled.
 */
package com.games.common;

import android.os.Bundle;

public abstract class GamesActivityNoAds extends GamesActivity {
    static {
        noAdsVersion = true;
        adsEnabled = false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
