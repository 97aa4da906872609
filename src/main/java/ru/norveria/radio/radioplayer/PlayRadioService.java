/*
 * Plays one internet stream at a time through a single MediaPlayer and reports progress only by
 * setting the media session's playback state. onCreate builds the session and its callback. onPlay
 * reads the stored station id from the MY_SETTINGS preferences and maps it to a stream URL. The
 * state then goes to BUFFERING, and to PLAYING once asynchronous preparation finishes, or to ERROR
 * on any failure. onPlay, onStop and onDestroy all release the player field before anything else,
 * so at most one player exists.
 */
package ru.norveria.radio.radioplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.io.IOException;

import ru.norveria.radio.App;

/**
 * Bound service that plays the station stored under STATION_NAME. RadioFragment drives it through
 * the transport controls of a controller built from the session token and follows its playback
 * state.
 */
public class PlayRadioService extends Service {

    /**
     * The only binder handed out; every bind gets this same instance.
     */
    private final PlayerServiceBinder binder = new PlayerServiceBinder();
    private MediaSessionCompat mediaSession;
    private MediaPlayer player;

    public class PlayerServiceBinder extends Binder {
        public MediaSessionCompat.Token getMediaSessionToken() {
            // mediaSession is set in onCreate, so the token can be asked for only after the
            // service was created; clients build their controller from it.
            return mediaSession.getSessionToken();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, App.ONLINE_RADIO);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                // Releasing first means a play while another stream runs, as when the user
                // switches station, leaves only the new player alive.
                releasePlayer();
                // A missing key reads as the empty string, which streamUrl maps to null, so the
                // state becomes ERROR and no player is created.
                String url = streamUrl(getSharedPreferences(App.MY_SETTINGS, Context.MODE_PRIVATE)
                        .getString(App.STATION_NAME, ""));
                if (url == null) {
                    setState(PlaybackStateCompat.STATE_ERROR);
                    return;
                }
                player = new MediaPlayer();
                try {
                    player.setDataSource(url);
                } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
                    // A URL the player rejects ends in ERROR with no player kept, so the next play
                    // or stop starts from a null field.
                    releasePlayer();
                    setState(PlaybackStateCompat.STATE_ERROR);
                    return;
                }
                // Both listeners are set before prepareAsync, so neither the end of preparation
                // nor an error during it can be missed.
                player.setOnPreparedListener(mp -> {
                    mp.start();
                    setState(PlaybackStateCompat.STATE_PLAYING);
                });
                player.setOnErrorListener((mp, what, extra) -> {
                    releasePlayer();
                    setState(PlaybackStateCompat.STATE_ERROR);
                    // Returning true marks the error handled, so MediaPlayer does not go on to
                    // call an OnCompletionListener.
                    return true;
                });
                // BUFFERING goes out before prepareAsync, so observers see it before PLAYING or
                // ERROR can arrive.
                setState(PlaybackStateCompat.STATE_BUFFERING);
                player.prepareAsync();
            }

            @Override
            public void onStop() {
                releasePlayer();
                setState(PlaybackStateCompat.STATE_STOPPED);
            }
        });
    }

    /**
     * The stream of a station id, or null for an id that names no station.
     */
    private static String streamUrl(String station) {
        switch (station) {
            case App.STATION_DANCE:
                return "https://stream.example/stations/dance/stream";
            case App.STATION_ROCK:
                return "https://stream.example/stations/rock/stream";
            case App.STATION_CHILLOUT:
                return "https://stream.example/stations/chillout/stream";
            default:
                return null;
        }
    }

    private void setState(int state) {
        // A live stream has no position, so it is reported as unknown with a speed of 1.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1)
                .build());
    }

    private void releasePlayer() {
        if (player != null) {
            // stop is called only on a playing player; release frees it in any state, including
            // one still preparing.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The player goes first, while the session it reports to still exists.
        releasePlayer();
        mediaSession.release();
        super.onDestroy();
    }
}
