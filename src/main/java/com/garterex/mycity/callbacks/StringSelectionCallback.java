package com.garterex.mycity.callbacks;

import com.garterex.mycity.callback.OnStringSelectedListener;

/**
 * Another name for OnStringSelectedListener, so an implementation serves wherever either is asked for.
 */
public interface StringSelectionCallback extends OnStringSelectedListener {
}
