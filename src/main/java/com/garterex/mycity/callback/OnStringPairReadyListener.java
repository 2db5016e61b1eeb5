package com.garterex.mycity.callback;

/**
 * Receives the body of a web task (null when the request failed) and the id the task was given.
 */
public interface OnStringPairReadyListener {
    void onStringPairReady(String result, String id);
}
