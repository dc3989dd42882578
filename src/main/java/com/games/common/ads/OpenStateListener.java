package com.games.common.ads;

/**
 * Interface to get notified when a banner ad is opened or the user leaves the app through it.
 *
 */
public interface OpenStateListener {
    /**
     * Callback used to indicate the open stated has been changed.
     */
    void onOpenChanged(boolean opened);
}
