package com.talbevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbevio.launcher.R;
import com.talbevio.servers.NewsServer;
import com.talbevio.servers.ThemeBackendServer;
import com.talbevio.servers.WeatherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): starts the stand-in servers, runs the app under Robolectric from its manifest, opens the HOME activity or the one named
 * by -Dactivity, prints the texts it shows and writes a picture of it to target/screens/. Not a test: surefire
 * runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.theme_backend_url)).getPort();
        ThemeBackendServer backend = new ThemeBackendServer(port);
        System.out.println("== stand-in theme backend on port " + port);
        int weatherPort = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.weather_url)).getPort();
        WeatherServer weather = new WeatherServer(weatherPort);
        System.out.println("== stand-in weather server on port " + weatherPort);
        int newsPort = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.news_url)).getPort();
        NewsServer news = new NewsServer(newsPort);
        System.out.println("== stand-in news server on port " + newsPort);
        // the host's media player plays the app's sounds as one-second clips
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        try {
            open(System.getProperty("activity", ""));
        } finally {
            backend.stop();
            weather.stop();
            news.stop();
        }
    }

    private static void open(String name) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (name.isEmpty()) {
            name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0)
                    .activityInfo.name;
        } else {
            intent = new Intent(Intent.ACTION_MAIN);
        }
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("== " + name + " shows:");
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
