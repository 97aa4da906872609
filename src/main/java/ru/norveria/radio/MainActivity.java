/*
 * Hosts the app's content area and bottom navigation. It applies the stored theme, shows the radio
 * screen first, and then swaps fragments as navigation items are picked, except for the message
 * item, which opens an external link instead.
 */
package ru.norveria.radio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ru.norveria.radio.more.MoreFragment;
import ru.norveria.radio.radioplayer.RadioFragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences sharedPreferences = getSharedPreferences(App.MY_SETTINGS, Context.MODE_PRIVATE);

        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick it up; a missing key reads as light, and any other stored value matches no case and
        // leaves the manifest theme in place.
        switch (sharedPreferences.getString(App.THEME_MODE_IN_SP, App.LIGHT_THEME)) {
            case App.DARK_THEME: {
                setTheme(R.style.AppThemeDark);
                break;
            }
            case App.LIGHT_THEME: {
                setTheme(R.style.AppThemeLight);
                break;
            }
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Runs on every creation, including recreation after a configuration change; replace keeps
        // a single fragment in the container instead of stacking a new one.
        loadFragment(new RadioFragment());

        BottomNavigationView navView = findViewById(R.id.navigation);

        navView.setOnItemSelectedListener(item -> {
            // Stays null for the message item, so loadFragment returns false and the bottom bar
            // keeps the previous item highlighted while the link opens in another app.
            Fragment fragment = null;
            switch (item.getItemId()) {
                case R.id.navigation_radio: {
                    fragment = new RadioFragment();
                    break;
                }
                case R.id.navigation_message: {
                    Uri uri = Uri.parse("https://t.me/example_radio");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    break;
                }
                case R.id.navigation_more: {
                    fragment = new MoreFragment();
                    break;
                }
            }
            return loadFragment(fragment);
        });
    }

    /**
     * Returns whether a fragment was shown; the listener passes this on as its answer to whether
     * the tapped item should be marked selected.
     */
    private boolean loadFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
            return true;
        }

        return false;
    }

}
