package com.garterex.mycity.callback;

import com.garterex.mycity.webservices.model.response.RSSItemOwned;

import java.util.ArrayList;

/**
 * Receives the items of an RSS feed, or null when the feed could not be loaded.
 */
public interface OnRssItemsLoadedListener {
    void onRssItemsLoaded(ArrayList<RSSItemOwned> items);
}
