/*
 * Shows the about screen with the same stored theme choice as the main screen, but uses the
 * transparent variants of the themes that have no action bar.
 */
package ru.norveria.radio.more;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.norveria.radio.App;
import ru.norveria.radio.R;

public class AboutAsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences sharedPreferences = getSharedPreferences(App.MY_SETTINGS, Context.MODE_PRIVATE);
        
        // Applied before super.onCreate so the layout inflates with it; a missing key counts as
        // light, and unknown values keep the manifest theme.
        switch (sharedPreferences.getString(App.THEME_MODE_IN_SP, App.LIGHT_THEME)) {
            case App.DARK_THEME: {
                setTheme(R.style.AppThemeDark_NoActionBar_Transparent);
                break;
            }
            case App.LIGHT_THEME: {
                setTheme(R.style.AppThemeLight_NoActionBar_Transparent);
                break;
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_as);
    }
}
