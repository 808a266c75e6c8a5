package com.talbevio.launcher.categories;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.talbevio.launcher.R;
import com.talbevio.servers.ThemeBackendServer;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncRequestTest {
    private Boolean successfully;
    private String reply;

    private void request(String method) throws Exception {
        new AsyncRequest((ok, entity, text) -> {
            successfully = ok;
            reply = text;
        }, true).execute(method, "{\"clientID\":\"a1\",\"theme\":\"com.talbevio.candycrushsoda\",\"locale\":\"en\"}")
                .get(10, TimeUnit.SECONDS);
        assertNull(successfully);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void postsToTheBackendAndReportsItsReplyOnTheMainThread() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.theme_backend_url);
        ThemeBackendServer server = new ThemeBackendServer(Uri.parse(url).getPort());
        try {
            request("getSurveys");
        } finally {
            server.stop();
        }
        assertTrue(successfully);
        assertTrue(new JSONObject(reply).getJSONArray("survey").length() > 0);
    }

    @Test
    public void reportsFailureWhenTheBackendIsDown() throws Exception {
        request("getSurveys");
        assertFalse(successfully);
    }
}
