package com.garterex.mycity.callback;

/**
 * Receives the label of the dialog button that was pressed.
 */
public interface OnStringSelectedListener {
    void onStringSelected(String s);
}
