/*
 * Pages news items into one shared list, loading each page on its own thread and inserting null
 * slots among the items. next starts a load only when none is running, onLoaded appends the page
 * and tells the listener, and clear resets to page 1. All state sits in one lazily made singleton
 * reached through static methods.
 */
package com.talbevio.newsfeed;

import com.talbevio.feedpresso.NewsItem;
import com.talbevio.feedpresso.NewsLibrary;

import java.util.ArrayList;
import java.util.Random;

public class ItemLoader {
    public static String TAG = "ItemLoader";
    private static ItemLoader mInstance;
    private ArrayList<Object> mData = new ArrayList<>();
    private boolean isLoading = false;
    private Thread mThread = new Thread();
    private LoadListener mListener;
    /**
     * next() passes the current value to loadNext, then increments it.
     */
    private int page = 1;


    public static ItemLoader getInstance() {
        if (mInstance == null) {
            mInstance = new ItemLoader();
        }
        return mInstance;
    }

    public static void setLoadListener(LoadListener listener){
        getInstance().mListener = listener;
    }

    /**
     * Leaves an empty list at page 1 with no listener and not loading, so the next call to next()
     * loads page 1.
     */
    public static void clear() {
        getInstance().mData.clear();
        getInstance().mListener = null;
        getInstance().mThread.setName("Aborted");
        getInstance().isLoading = false;
        getInstance().page = 1;
    }

    public static void next() {

        if (getInstance().isLoading == false) {
            // set here, before the thread starts, so that a second call finds it loading
            getInstance().isLoading = true;
            final String name = "ItemLoader-" + new Random().nextFloat();
            getInstance().mThread = new Thread(new Runnable() {
                final String threadName = name;

                @Override
                public void run() {
                    try {
                        final ArrayList<Object> addableItems = new ArrayList<>();
                        NewsLibrary.getInstance(null).loadNext(new NewsLibrary.LoadListener() {

                            @Override
                            public void onLoaded(ArrayList<NewsItem> nextNews) {
                                // Nulls go at list index 1 and at each index with remainder 5 mod
                                // 6, counted across pages from the current size. Five items on an
                                // empty list give A, null, B, C, D, null, E.
                                int addableIndex = getInstance().mData.size();

                                for (NewsItem newsItem : nextNews) {

                                    // null entries mark slots reserved between news items
                                    if (addableIndex == 1 || addableIndex % 6 == 5) {
                                        addableItems.add(null);
                                        addableIndex += 1;
                                    }
                                    addableItems.add(newsItem);
                                    addableIndex += 1;
                                }

                                ItemLoader.onLoaded(addableItems);
                            }
                        }, getInstance().page++);

                    } catch (Exception e) {
                        // Only an exception thrown out of loadNext clears isLoading here;
                        // otherwise it stays set until onLoaded runs.
                        getInstance().isLoading = false;
                        e.printStackTrace();
                    }
                }
            }, name);
            getInstance().mThread.start();

        }
    }

    /**
     * Returns the singleton's list itself, so callers see later appends.
     */
    public ArrayList<Object> get() {
        return getInstance().mData;
    }

    /**
     * Clears isLoading first so the listener may call next() again; the listener receives only
     * this page.
     */
    public static void onLoaded(ArrayList<Object> newLoadedItems) {
        getInstance().isLoading = false;
        getInstance().mData.addAll(newLoadedItems);
        if (getInstance().mListener != null) {
            getInstance().mListener.onLoaded(newLoadedItems);
        }
    }

    public interface LoadListener {
        void onLoaded(ArrayList<Object> newLoadedItems);
    }


}
