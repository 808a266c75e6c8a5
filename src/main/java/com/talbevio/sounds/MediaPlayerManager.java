/*
 * Creates, plays, pauses and releases MediaPlayer instances for sound types drawn from app
 * resources, and tracks every player it creates in two static maps. createSound is the single
 * place where players are built and registered. The stop path looks a player up by its audio
 * session id and removes it from both maps before releasing it. Sounds that do not loop release
 * themselves when playback completes. Looping sounds stay registered, so pauseMP, resumeMP and
 * stopSound can reach them later by sound type.
 */
package com.talbevio.sounds;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.talbevio.settings.Settings;

import java.util.HashMap;

public class MediaPlayerManager {

    /**
     * Latest player per sound type; a newer player for the same type overwrites the older entry.
     */
    public static HashMap<ISoundsType, MediaPlayer> activeMP = new HashMap<ISoundsType, MediaPlayer>();
    /**
     * Reverse index from a player's audio session id to its sound type, so stopMP can clear the
     * entry in activeMP when it is given only the player.
     */
    public static HashMap<Integer, ISoundsType> activeSessionIdMP = new HashMap<Integer, ISoundsType>();

    /**
     * Plays a system sound
     *
     * @param context
     * @param sound
     */
    public static void playSound(Context context, ISoundsType sound) {
        // createSound has already prepared the player, so it can start at once; a null return
        // means sounds are off, the resource is missing, or creation failed.
        MediaPlayer mp = createSound(context, sound);
        if (mp != null) {
            mp.start();
        }
    }

    /**
     * Prepare a system sound
     *
     * @param context
     * @param sound
     */
    public static void prepareSound(Context context, ISoundsType sound) {
        // The player returned here has already gone through prepare inside createSound; any
        // exception from this second call is only printed.
        MediaPlayer mp = createSound(context, sound);
        if (mp != null) {
            try {
                mp.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a system sound
     *
     * @param context
     * @param sound
     * @return
     */
    public static MediaPlayer createSound(Context context, ISoundsType sound) {
        // An index of -1 is passed on to the sound type's getSoundId.
        return createSound(context, sound, -1);
    }

    /**
     * Creates a system sound
     *
     * @param context
     * @param sound
     * @param index
     * @return
     */
    public static MediaPlayer createSound(Context context, ISoundsType sound, int index) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        MediaPlayer mp = null;

        // When sounds are unavailable nothing is created and null is returned.
        if (Settings.soundsAvailable(context)) {
            try {
                int soundId = sound.getSoundId(context, index);
                // A resource id of 0 is never valid on Android, so it is treated as "no sound" and
                // null is returned.
                if (soundId == 0) {
                    Log.d("MediaPlayerManager", "soundId=" + soundId + " not found");
                } else {
                    AssetFileDescriptor afd = context.getResources().openRawResourceFd(soundId);
                    mp = new MediaPlayer();
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    // The player has taken the descriptor's offset and length, so the descriptor
                    // is closed straight away.
                    afd.close();

                    mp.setAudioStreamType(AudioManager.STREAM_SYSTEM);

                    if (mp != null) {
                        boolean loop = sound.isLoop(context);
                        mp.setLooping(loop);
                        // One-shot players release themselves and drop out of both maps once
                        // playback ends.
                        if (!loop) {
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    stopMP(mediaPlayer);
                                }
                            });
                        }
                        // Starting a looping sound first stops and releases any looping player
                        // already registered for that type, so only one stays audible.
                        if (loop && activeMP.get(sound) != null) {
                            stopMP(activeMP.get(sound));
                        }
                        activeSessionIdMP.put(mp.getAudioSessionId(), sound);
                        activeMP.put(sound, mp);
                    }

                    mp.prepare();

                }
            } catch (Exception e) {
                // Exceptions are only printed; whatever player was assigned before the failure is
                // still returned.
                e.printStackTrace();
            }
        }

        return mp;
    }

    /**
     * Both map entries are removed before the player is released, because a released player cannot
     * be looked up again.
     */
    private static void stopMP(MediaPlayer mediaPlayer) {
        ISoundsType sound = activeSessionIdMP.get(mediaPlayer.getAudioSessionId());
        if (sound != null) {
            activeSessionIdMP.remove(mediaPlayer.getAudioSessionId());
            activeMP.remove(sound);
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    /**
     * pause looped sound
     *
     * @param context
     * @param sound
     */
    public static void pauseMP(Context context, ISoundsType sound) {
        MediaPlayer mp = activeMP.get(sound);
        if (mp != null) {
            // Pausing only happens while the player is playing, so a player that is stopped or
            // already paused is left as it is.
            if (mp.isPlaying())
                mp.pause();
        }
    }

    /**
     * resume looped sound
     *
     * @param context
     * @param sound
     */
    public static void resumeMP(Context context, ISoundsType sound) {
        MediaPlayer mp = activeMP.get(sound);
        if (mp != null) {
            mp.start();
        }
    }

    /**
     * Does nothing if no player is registered for the sound type; otherwise the player ends up
     * stopped, released and removed from both maps.
     */
    public static void stopSound(Context context, ISoundsType sound) {
        MediaPlayer mp = activeMP.get(sound);
        if (mp != null) {
            mp.start();
            stopMP(mp);
        }
    }

    /**
     * Only logs the current and maximum volume of seven audio streams; the return value is always
     * 0.
     */
    public static int getVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            Log.i("sounds", "======================= ");
            Log.i("sounds", "STREAM_MUSIC volume_level " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " max v "
                    + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            Log.i("sounds", "STREAM_RING volume_level " + audioManager.getStreamVolume(AudioManager.STREAM_RING) + " max v "
                    + audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
            Log.i("sounds", "STREAM_ALARM volume_level " + audioManager.getStreamVolume(AudioManager.STREAM_ALARM) + " max v "
                    + audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            Log.i("sounds", "STREAM_NOTIFICATION volume_level " + audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) + " max v "
                    + audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
            Log.i("sounds", "STREAM_SYSTEM volume_level " + audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) + " max v "
                    + audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
            Log.i("sounds", "STREAM_VOICE_CALL volume_level " + audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) + " max v "
                    + audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
            Log.i("sounds", "STREAM_DTMF volume_level " + audioManager.getStreamVolume(AudioManager.STREAM_DTMF) + " max v "
                    + audioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF));

            Log.i("sounds", "======================= ");
        }

        return 0;
    }
}
