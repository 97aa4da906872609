/*
 * Checks the contact links of the More screen, reached through MainActivity's bottom navigation,
 * and the theme that AboutAsActivity takes from the stored mode. Each link is fired by a click,
 * and the intent that the activity then started is read back from its shadow.
 */
package ru.norveria.radio.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ru.norveria.radio.App;
import ru.norveria.radio.MainActivity;
import ru.norveria.radio.R;
import ru.norveria.radio.stubs.RadioHost;

@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    /**
     * Returns the intent that the click started, or null when it started none.
     */
    private static Intent clicked(MainActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void contactsOpenMailAndPages() {
        RadioHost.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_more);
        // Lets the navigation's fragment transaction run, so the More views exist before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);

        TextView version = activity.findViewById(R.id.version_textview);
        ClickableSpan[] links = ((Spanned) version.getText()).getSpans(0, version.length(), ClickableSpan.class);
        // The version text must hold exactly one clickable span.
        assertEquals(1, links.length);
        assertTrue(links[0] instanceof MakeLinksClicable.CustomerTextClick);
        // The span's onClick is called directly with the text view, which fires its action without
        // a touch event.
        links[0].onClick(version);
        assertEquals("https://studio.example/", shadow.getNextStartedActivity().getDataString());

        // The mail intent arrives wrapped in a chooser; the SENDTO intent itself is carried in the
        // chooser's EXTRA_INTENT extra.
        Intent chooser = clicked(activity, R.id.email_textview);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@radio.example", mail.getDataString());
        assertEquals("По вопросам рекламы, сотрудничества", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Ваше письмо...", mail.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("https://vk.com/example_radio", clicked(activity, R.id.vk_textview).getDataString());
        assertEquals("https://radio.example/", clicked(activity, R.id.site_textview).getDataString());
        Intent donate = clicked(activity, R.id.about_textview);
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertEquals("https://radio.example/#donate", donate.getDataString());
    }

    @Test
    public void aboutScreenTakesTheTransparentThemeOfTheStoredMode() {
        // No theme is stored yet, which gives the light transparent theme; this test needs no
        // RadioHost because it never starts MainActivity.
        AboutAsActivity light = Robolectric.buildActivity(AboutAsActivity.class).setup().get();
        assertEquals(R.style.AppThemeLight_NoActionBar_Transparent, (int) shadowOf(light).callGetThemeResId());

        // commit writes before the second activity is built, so that activity reads the dark mode.
        RuntimeEnvironment.getApplication().getSharedPreferences(App.MY_SETTINGS, Context.MODE_PRIVATE)
                .edit().putString(App.THEME_MODE_IN_SP, App.DARK_THEME).commit();
        AboutAsActivity dark = Robolectric.buildActivity(AboutAsActivity.class).setup().get();
        assertEquals(R.style.AppThemeDark_NoActionBar_Transparent, (int) shadowOf(dark).callGetThemeResId());
    }
}
