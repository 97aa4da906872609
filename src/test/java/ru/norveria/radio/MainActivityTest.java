/*
 * Launches MainActivity under Robolectric and checks several things: which fragment fills
 * fragment_container, and which theme the stored THEME_MODE_IN_SP value selects. It also checks
 * what each bottom navigation item does and how the theme menu item relaunches the activity. Each
 * test leaves its last activity in controller for tearDown to destroy. RadioHost.install runs
 * before every start so that the activity can bind PlayRadioService.
 */
package ru.norveria.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import ru.norveria.radio.more.MoreFragment;
import ru.norveria.radio.radioplayer.RadioFragment;
import ru.norveria.radio.stubs.RadioHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        RadioHost.install();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private MainActivity start() {
        // setup drives the activity through create, start, resume and visible, so the returned
        // activity is already laid out and resumed.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static Fragment shown(MainActivity activity) {
        // Fragment transactions are posted to the main looper, so it is idled before the container
        // is read; without this the previous fragment, or none, would be found.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startShowsRadioWithTheStoredTheme() {
        MainActivity light = start();
        assertTrue(shown(light) instanceof RadioFragment);
        assertEquals(R.style.AppThemeLight, (int) shadowOf(light).callGetThemeResId());
        // The next start reassigns controller, so this first activity is destroyed here; tearDown
        // only reaches the second one.
        controller.pause().stop().destroy();

        // commit writes synchronously, so the dark mode is stored before the second activity reads
        // it while starting; with nothing stored, the first start got the light theme.
        RuntimeEnvironment.getApplication().getSharedPreferences(App.MY_SETTINGS, Context.MODE_PRIVATE)
                .edit().putString(App.THEME_MODE_IN_SP, App.DARK_THEME).commit();
        MainActivity dark = start();
        assertTrue(shown(dark) instanceof RadioFragment);
        assertEquals(R.style.AppThemeDark, (int) shadowOf(dark).callGetThemeResId());
    }

    @Test
    public void bottomNavigationSwapsScreensAndOpensTheChat() {
        MainActivity activity = start();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);

        navigation.setSelectedItemId(R.id.navigation_more);
        assertTrue(shown(activity) instanceof MoreFragment);
        navigation.setSelectedItemId(R.id.navigation_radio);
        assertTrue(shown(activity) instanceof RadioFragment);

        // The chat item starts an outside VIEW intent instead of swapping screens, and the
        // selection and the fragment stay on the radio screen.
        navigation.setSelectedItemId(R.id.navigation_message);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://t.me/example_radio", chat.getDataString());
        assertEquals(R.id.navigation_radio, navigation.getSelectedItemId());
        assertTrue(shown(activity) instanceof RadioFragment);
    }

    @Test
    public void themeItemStoresTheOtherThemeAndRelaunches() {
        MainActivity activity = start();
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_night_theme_on));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_night_theme_on));
        assertEquals(App.DARK_THEME, activity.getSharedPreferences(App.MY_SETTINGS, Context.MODE_PRIVATE)
                .getString(App.THEME_MODE_IN_SP, null));
        // The relaunch is posted with a delay: after 179 ms no activity has started, and after one
        // more millisecond, 180 ms in all, it has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(179));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // Only these two flags are compared, so any other flags on the intent do not affect the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                relaunch.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
