package com.garterex.mycity.callback;

/**
 * Receives whether an action (such as an enquiry) succeeded.
 */
public interface OnStatusChangedListener {
    void onStatusChanged(boolean status);
}
