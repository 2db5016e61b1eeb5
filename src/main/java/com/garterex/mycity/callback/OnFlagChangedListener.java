package com.garterex.mycity.callback;

/**
 * Receives the yes/no answer of a dialog.
 */
public interface OnFlagChangedListener {
    void onFlagChanged(boolean flag);
}
