/*
 * Plays stations by tapping the radio screen's views, then checks the progress bars, icons and
 * bottom bar, and the players that were created. The create listener appends each player's shadow
 * in creation order, so players.get(0) is the first stream and lastSource gives the newest
 * player's URL. RadioHost makes each stream take PREPARATION_MILLIS to prepare. Right after a tap
 * a station is therefore still buffering, and prepare() moves the clock past that point to
 * playing.
 */
package ru.norveria.radio.radioplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.norveria.radio.App;
import ru.norveria.radio.MainActivity;
import ru.norveria.radio.R;
import ru.norveria.radio.stubs.RadioHost;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static final String DANCE = "https://stream.example/stations/dance/stream";
    private static final String ROCK = "https://stream.example/stations/rock/stream";

    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        RadioHost.install();
        // Registered before the activity is built, so no player created from here on is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs whatever the activity's start posted to the main looper before any tap.
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        // Each tap idles the looper, so whatever the click posted has run before the assertions.
        activity.findViewById(id).performClick();
        idle();
    }

    private void prepare() {
        // Advancing the clock by the preparation time completes prepareAsync, which fires
        // onPrepared and with it the PLAYING state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RadioHost.PREPARATION_MILLIS));
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private int icon(int id) {
        // The drawable's source resource is what tells the play and pause icons apart.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private DataSource lastSource() {
        return players.get(players.size() - 1).getDataSource();
    }

    @Test
    public void tapOnACardPlaysItsStationAndASecondTapStops() {
        tap(R.id.dance_cover_card_view);
        assertEquals(DataSource.toDataSource(DANCE), lastSource());
        // While buffering, the station's progress bar replaces its play/pause icon.
        assertEquals(View.VISIBLE, visibility(R.id.dance_pb));
        assertEquals(View.GONE, visibility(R.id.dance_play_pause_imageview));

        prepare();
        assertEquals(View.GONE, visibility(R.id.dance_pb));
        assertEquals(R.drawable.baseline_pause_24, icon(R.id.dance_play_pause_imageview));
        assertEquals(R.drawable.baseline_play_arrow_24, icon(R.id.rock_play_pause_imageview));
        assertEquals(View.VISIBLE, visibility(R.id.bottom_bar_LL));
        assertEquals("Радио Dance", text(R.id.bottom_radio_textview));

        tap(R.id.dance_play_pause_imageview);
        assertEquals(View.GONE, visibility(R.id.bottom_bar_LL));
        assertEquals(R.drawable.baseline_play_arrow_24, icon(R.id.dance_play_pause_imageview));
        // A second tap on the playing station stops it, and the released first player is in END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void tapOnAnotherStationSwitchesAndTheBottomButtonStops() {
        // The play/pause icon starts a station just as its cover card does.
        tap(R.id.dance_play_pause_imageview);
        prepare();
        tap(R.id.rock_play_pause_imageview);
        // Switching stores the new station id before the new player is created from it.
        assertEquals(App.STATION_ROCK, activity.getSharedPreferences(App.MY_SETTINGS, Context.MODE_PRIVATE)
                .getString(App.STATION_NAME, null));
        assertEquals(DataSource.toDataSource(ROCK), lastSource());
        prepare();
        assertEquals(R.drawable.baseline_pause_24, icon(R.id.rock_play_pause_imageview));
        assertEquals(R.drawable.baseline_play_arrow_24, icon(R.id.dance_play_pause_imageview));
        assertEquals("Радио Rock", text(R.id.bottom_radio_textview));

        tap(R.id.bottom_stop_imageview);
        assertEquals(View.GONE, visibility(R.id.bottom_bar_LL));
        // The bottom stop button releases the newest player, the rock one.
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
    }

    @Test
    public void aStreamThatFailsShowsTheSnackbar() {
        // ShadowMediaPlayer throws this IOException from setDataSource for the dance URL. onPlay
        // therefore goes straight to ERROR without buffering, and the card keeps its idle look.
        ShadowMediaPlayer.addException(DataSource.toDataSource(DANCE), new IOException("unreachable"));
        tap(R.id.dance_cover_card_view);
        assertEquals(View.VISIBLE, visibility(R.id.dance_play_pause_imageview));
        assertEquals(View.GONE, visibility(R.id.bottom_bar_LL));
        assertEquals("Не удалось начать воспроизведение",
                text(com.google.android.material.R.id.snackbar_text));
    }
}
