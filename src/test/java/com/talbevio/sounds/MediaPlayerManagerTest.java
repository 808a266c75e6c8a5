package com.talbevio.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;

import com.talbevio.settings.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerManagerTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayerManager.activeMP.clear();
        MediaPlayerManager.activeSessionIdMP.clear();
    }

    @Test
    public void noPlayerWhenThereIsNothingToPlay() {
        assertNull(MediaPlayerManager.createSound(app, SoundsType.SWIPE_BUTTON_TOUCH)); // the theme has no such sound
        Settings.setSoundsSwitcher(app, false);
        assertNull(MediaPlayerManager.createSound(app, SoundsType.BUTTON));
        MediaPlayerManager.playSound(app, SoundsType.BUTTON);
        assertEquals(0, MediaPlayerManager.activeMP.size());
    }

    @Test
    public void theSoundFileIsClosedOnceThePlayerHasIt() throws Exception {
        final Resources res = spy(app.getResources());
        final List<AssetFileDescriptor> opened = new ArrayList<>();
        doAnswer(inv -> {
            opened.add(spy((AssetFileDescriptor) inv.callRealMethod()));
            return opened.get(0);
        }).when(res).openRawResourceFd(anyInt());
        Context context = new ContextWrapper(app) {
            @Override public Resources getResources() {
                return res;
            }
        };
        MediaPlayerManager.createSound(context, SoundsType.BUTTON);
        verify(opened.get(0)).close();
    }

    @Test
    public void aLoopingSoundMadeAgainReleasesTheOldPlayer() {
        MediaPlayer first = MediaPlayerManager.createSound(app, SoundsType.BACKGOUND_MUSIC);
        first.start();
        MediaPlayer second = MediaPlayerManager.createSound(app, SoundsType.BACKGOUND_MUSIC);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertSame(second, MediaPlayerManager.activeMP.get(SoundsType.BACKGOUND_MUSIC));
    }
}
