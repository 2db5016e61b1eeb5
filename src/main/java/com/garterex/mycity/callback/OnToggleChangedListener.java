package com.garterex.mycity.callback;

/**
 * Receives the new state of a toggle.
 */
public interface OnToggleChangedListener {
    void onToggleChanged(boolean on);
}
