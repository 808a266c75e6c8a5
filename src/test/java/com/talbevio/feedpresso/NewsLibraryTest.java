package com.talbevio.feedpresso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.talbevio.launcher.R;
import com.talbevio.servers.NewsServer;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsLibraryTest {

    @Test
    public void keepsItsNewsWhenTheServerFails() throws Exception {
        BlockingQueue<Boolean> results = new ArrayBlockingQueue<Boolean>(1);
        NewsLibrary library = NewsLibrary.getInstance();
        library.setUpdateListener(result -> results.add(result));
        String url = RuntimeEnvironment.getApplication().getString(R.string.news_url);
        NewsServer server = new NewsServer(Uri.parse(url).getPort());
        try {
            library.updateNewses();
            assertTrue(results.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop();
        }
        ArrayList<NewsItem> news = library.getNewses();
        assertFalse(news.isEmpty());
        for (NewsItem item : news) {
            if (item == null) {
                continue; // an ad row's slot
            }
            // the request asked for the device's language and country (en-US)
            assertFalse(item.getTitle(), item.getId().startsWith("r") || item.getTitle().startsWith("UK"));
            assertTrue(item.getImageLink().startsWith(url + "images/"));
        }

        library.updateNewses();
        assertFalse(results.poll(10, TimeUnit.SECONDS));
        assertSame(news, library.getNewses());
    }
}
