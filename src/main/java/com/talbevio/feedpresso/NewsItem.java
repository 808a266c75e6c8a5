package com.talbevio.feedpresso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;

// One news entry of the news server's list; its picture is downloaded on first use and kept until clear().
public class NewsItem {
    private final String id;
    private final String title;
    private final String link;
    private final String imageLink;
    private final String feedTitle;
    private Bitmap image;

    public NewsItem(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        link = json.optString("link");
        imageLink = json.optString("imageLink");
        feedTitle = json.optString("feedTitle");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getFeedTitle() {
        return feedTitle;
    }

    // Downloads the picture (on a background thread) unless it is kept already; null if it can't be had.
    public synchronized Bitmap getImage() {
        if (image == null) {
            try (InputStream in = new URL(imageLink).openStream()) {
                image = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.d("NewsItem", "no picture " + imageLink + ": " + e);
            }
        }
        return image;
    }

    public synchronized boolean isLoaded() {
        return image != null;
    }

    public synchronized void clear() {
        image = null;
    }
}
