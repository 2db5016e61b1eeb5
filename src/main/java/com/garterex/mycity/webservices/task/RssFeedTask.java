/*
 * Reads the feed in one streaming pass with an XmlPullParser, creating an RSSItemOwned at each
 * item start tag and filling it until that item's end tag. It then runs a second pass over the
 * finished list. That pass only touches items that still lack an image. The listener receives the
 * result in onPostExecute, which runs on the main thread after doInBackground returns. The
 * constructor keeps only the listener.
 */
package com.garterex.mycity.webservices.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import com.garterex.mycity.callback.OnRssItemsLoadedListener;
import com.garterex.mycity.webservices.model.response.RSSItemOwned;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GETs the RSS feed of execute(feedUrl) off the main thread and hands its items to the listener on
 * the main thread (null when the feed could not be loaded or parsed). The image URL is taken from
 * an enclosure or media element, else from the first img tag of the description.
 */
public class RssFeedTask extends AsyncTask<String, Void, ArrayList<RSSItemOwned>> {

    /**
     * Group 1 is the src value, quoted with either quote character: for <img class="x"
     * src='a.jpg'> it gives a.jpg.
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*src=[\"']([^\"']+)");
    private final OnRssItemsLoadedListener listener;

    public RssFeedTask(Context context, OnRssItemsLoadedListener listener, String rssLanguage) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<RSSItemOwned> doInBackground(String... params) {
        // Resolving params[0] inside the try means a bad or missing URL also lands in the catch.
        // The stream is closed even when parsing throws.
        try (InputStream in = new URL(params[0]).openStream()) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding makes the parser detect it from the document itself.
            parser.setInput(in, null);
            ArrayList<RSSItemOwned> items = new ArrayList<>();
            RSSItemOwned item = null;
            // nextText() leaves the parser on the element's END_TAG, so the next() here continues
            // after that element.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // getName() is null for text events, so the END_TAG check comes first and every
                // later branch runs only for start tags.
                String name = parser.getName();
                if (event == XmlPullParser.END_TAG && name.equals("item")) {
                    // Clearing the item keeps channel-level tags that follow the last item from
                    // being written into it.
                    item = null;
                } else if (event != XmlPullParser.START_TAG) {
                    continue;
                } else if (name.equals("item")) {
                    item = new RSSItemOwned();
                    items.add(item);
                } else if (item == null) {
                    // Tags before the first item, such as the channel's own title and link, are
                    // skipped.
                    continue;
                } else if (name.equals("title")) {
                    item.setTitle(parser.nextText());
                } else if (name.equals("description")) {
                    item.setDescription(parser.nextText());
                } else if (name.equals("pubDate")) {
                    item.setDate(parser.nextText());
                } else if (name.equals("link")) {
                    item.setLink(parser.nextText());
                } else if (item.getImgUrl() == null && (name.equals("enclosure") || name.equals("content") || name.equals("thumbnail"))) {
                    item.setImgUrl(parser.getAttributeValue(null, "url"));
                }
            }
            for (RSSItemOwned each : items) {
                // A null description is matched as an empty string, so find() fails and the image
                // stays null.
                Matcher img = IMG_SRC.matcher(each.getDescription() == null ? "" : each.getDescription());
                if (each.getImgUrl() == null && img.find()) {
                    each.setImgUrl(img.group(1));
                }
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<RSSItemOwned> items) {
        listener.onRssItemsLoaded(items);
    }
}
