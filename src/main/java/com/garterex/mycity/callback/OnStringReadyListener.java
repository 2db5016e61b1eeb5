package com.garterex.mycity.callback;

/**
 * Receives a string once it is ready, such as a picked date.
 */
public interface OnStringReadyListener {
    void onStringReady(String s);
}
