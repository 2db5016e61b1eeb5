package com.garterex.mycity.callbacks;

import com.garterex.mycity.callback.OnFlagChangedListener;

/**
 * Another name for OnFlagChangedListener, so an implementation serves wherever either is asked for.
 */
public interface FlagCallback extends OnFlagChangedListener {
}
