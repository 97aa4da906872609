/*
 * Runs the activity's now-playing poll against StreamServer, which serves this test's temporary
 * folder. Each station's answer is whatever answer wrote, and a station with no file gets a 404.
 * The App values of every station are cleared first because they are static and outlive a test.
 * Each test starts MainActivity and waits in real time until the poll shows an expected text. It
 * then checks the views and the App values, including the fallbacks for missing fields and for
 * failed or non-JSON calls.
 */
package ru.norveria.radio.radioplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import ru.norveria.radio.App;
import ru.norveria.radio.MainActivity;
import ru.norveria.radio.R;
import ru.norveria.radio.stubs.RadioHost;
import ru.norveria.radio.stubs.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingPollTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // serve points the one shared server at this test's folder; the server itself starts only
        // on the first call.
        StreamServer.serve(folder.getRoot().toPath());
        RadioHost.install();
        App.setDanceArtist(null);
        App.setDanceTitle(null);
        App.setDanceCoverUrl(null);
        App.setRockArtist(null);
        App.setRockTitle(null);
        App.setRockCoverUrl(null);
        App.setChilloutArtist(null);
        App.setChilloutTitle(null);
        App.setChilloutCoverUrl(null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private void answer(String station, String json) throws IOException {
        // answer("rock", ...) writes root/stations/rock/current.json, the file from which the
        // app's request for stations/rock/current.json is served.
        Path file = folder.getRoot().toPath().resolve("stations/" + station + "/current.json");
        Files.createDirectories(file.getParent());
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the app and waits until the first poll has shown the expected text in view id. */
    private void startAndPoll(int id, String expected) throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // 200 tries at 25 ms each wait about five seconds at most.
        waitFor(id, expected, 200);
    }

    /** Idles the main looper every 25 ms, at most tries times, until view id shows expected. */
    private void waitFor(int id, String expected, int tries) throws InterruptedException {
        // The text is checked before each sleep, so the loop ends as soon as it shows. The loop
        // never fails by itself: running out of tries leaves the assertions that follow to fail.
        for (int i = 0; i < tries && !expected.equals(text(id)); i++) {
            Thread.sleep(25);
            // Idling lets whatever the poll posted to the main looper run, so the views can
            // change.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    @Test
    public void pollShowsEachStationAndTheStoredStationInTheBottomBar() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(App.MY_SETTINGS, Context.MODE_PRIVATE)
                .edit().putString(App.STATION_NAME, App.STATION_ROCK).commit();
        answer("dance", "{\"artist\": \"Polar Beat\", \"title\": \"Northern Lights\", \"cover\": \"d.png\"}");
        answer("rock", "{\"artist\": \"Granite Road\", \"title\": \"Iron Sky\", \"cover\": \"r.png\"}");
        answer("chillout", "{\"artist\": \"Slow Tide\", \"title\": \"Evening Fog\", \"cover\": \"c.png\"}");
        startAndPoll(R.id.chillout_artist_textview, "Slow Tide");

        assertEquals("Polar Beat", text(R.id.dance_artist_textview));
        assertEquals("Northern Lights", text(R.id.dance_title_textview));
        assertEquals("Granite Road", text(R.id.rock_artist_textview));
        assertEquals("Iron Sky", text(R.id.rock_title_textview));
        assertEquals("Evening Fog", text(R.id.chillout_title_textview));
        // The bottom bar shows the stored station, rock, as its artist and title joined by a dash.
        assertEquals("Granite Road — Iron Sky", text(R.id.bottom_title_artist_textview));

        assertEquals("Polar Beat", App.getDanceArtist());
        assertEquals("Iron Sky", App.getRockTitle());
        assertEquals("Slow Tide", App.getChilloutArtist());
        // The cover name d.png from the answer is resolved against the dance station's folder on
        // the stream host.
        assertEquals("https://stream.example/stations/dance/d.png", App.getDanceCoverUrl());
        assertEquals("https://stream.example/stations/rock/r.png", App.getRockCoverUrl());
        assertEquals("https://stream.example/stations/chillout/c.png", App.getChilloutCoverUrl());
    }

    @Test
    public void aPauseWithoutStopKeepsPolling() throws Exception {
        answer("dance", "{\"artist\": \"Polar Beat\", \"title\": \"Northern Lights\", \"cover\": \"d.png\"}");
        startAndPoll(R.id.dance_artist_textview, "Polar Beat");
        // Pause is followed by resume with no stop, and the new dance answer must still show; 280
        // tries allow about seven seconds for the next poll.
        controller.pause();
        answer("dance", "{\"artist\": \"Next Artist\", \"title\": \"Next Title\", \"cover\": \"d.png\"}");
        controller.resume();
        waitFor(R.id.dance_artist_textview, "Next Artist", 280);

        assertEquals("Next Artist", text(R.id.dance_artist_textview));
    }

    @Test
    public void aFailedCallKeepsThePreviousValuesAndAnAnswerThatIsNotJsonFallsBack() throws Exception {
        // These preset values stay because there is no dance file: the call gets a 404 and leaves
        // them untouched.
        App.setDanceArtist("Earlier Artist");
        App.setDanceTitle("Earlier Title");
        App.setDanceCoverUrl("https://stream.example/stations/dance/earlier.png");
        answer("rock", "<html>not json</html>");
        answer("chillout", "{\"artist\": \"Slow Tide\", \"title\": \"Evening Fog\", \"cover\": \"c.png\"}");
        startAndPoll(R.id.chillout_artist_textview, "Slow Tide");

        assertEquals("Earlier Artist", text(R.id.dance_artist_textview));
        assertEquals("Earlier Title", App.getDanceTitle());
        assertEquals("https://stream.example/stations/dance/earlier.png", App.getDanceCoverUrl());

        // The rock answer is not JSON, so the artist and title fall back to Онлайн and радио, and
        // the cover URL becomes the string null.
        assertEquals("Онлайн", text(R.id.rock_artist_textview));
        assertEquals("радио", text(R.id.rock_title_textview));
        assertEquals("Онлайн", App.getRockArtist());
        assertEquals("null", App.getRockCoverUrl());
    }

    @Test
    public void answersWithoutCoverOrArtistFallBack() throws Exception {
        answer("dance", "{\"artist\": \"Polar Beat\", \"title\": \"Northern Lights\"}");
        answer("chillout", "{\"title\": \"No Artist\", \"cover\": \"c.png\"}");
        startAndPoll(R.id.dance_artist_textview, "Polar Beat");

        // An answer without a cover stores the string null, while its artist still shows.
        assertEquals("null", App.getDanceCoverUrl());
        // Without an artist the title falls back too, so chillout shows радио although its answer
        // has a title; its cover is still resolved.
        assertEquals("Онлайн", text(R.id.chillout_artist_textview));
        assertEquals("радио", text(R.id.chillout_title_textview));
        assertEquals("радио", App.getChilloutTitle());
        assertEquals("https://stream.example/stations/chillout/c.png", App.getChilloutCoverUrl());
    }
}
