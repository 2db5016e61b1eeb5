package com.garterex.mycity.callbacks;

import com.garterex.mycity.callback.OnStringPairReadyListener;

/**
 * Another name for OnStringPairReadyListener, so an implementation serves wherever either is asked for.
 */
public interface WebServiceCallback extends OnStringPairReadyListener {
}
