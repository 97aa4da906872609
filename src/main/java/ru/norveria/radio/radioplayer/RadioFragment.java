/*
 * Shows three radio stations (dance, rock, chillout) with each one's current artist, title and
 * cover. It lets the user start, switch or stop playback, and reflects the player's state in
 * per-station play/pause icons, progress bars and a bottom bar. onCreate binds to
 * PlayRadioService; once connected, a MediaControllerCompat built from the service's session token
 * carries commands out from setChannel and the stop button, and state changes come back through
 * the registered callback. The selected station lives in shared preferences under
 * App.STATION_NAME, which setChannel writes and the callback and timer task read. While the
 * fragment is started, a Timer runs GetRadioInfoTimerTask every five seconds; it fetches each
 * station's JSON, stores the values through App's static setters and posts view updates to the UI
 * thread.
 */
package ru.norveria.radio.radioplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import ru.norveria.radio.App;
import ru.norveria.radio.HttpHandler;
import ru.norveria.radio.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RadioFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RadioFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Keys under which newInstance stores its two strings in the arguments bundle and from which
     * onCreate reads them back.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Preferences file App.MY_SETTINGS, assigned in onCreate and again in onCreateOptionsMenu; it
     * holds the selected station id and the theme mode and is read by the callback, setChannel and
     * the timer's UI runnable.
     */
    private SharedPreferences sp;

    private String mParam1;
    private String mParam2;

    /**
     * Dance card views, looked up in onCreateView; the icon and the card both route taps to
     * setChannel, and the progress bar takes the icon's place while this station buffers.
     */
    private TextView danceArtistTextView;
    private TextView danceTitleTextView;
    private ImageView danceCoverImageView;
    private ImageView dancePlayPauseImageView;
    private CardView dancePlayPauseCardView;
    private ProgressBar dancePb;

    /**
     * Rock card views, handled the same way as the dance card.
     */
    private TextView rockArtistTextView;
    private TextView rockTitleTextView;
    private ImageView rockCoverImageView;
    private ImageView rockPlayPauseImageView;
    private CardView rockPlayPauseCardView;
    private ProgressBar rockPb;

    /**
     * Chillout card views, handled the same way as the dance card.
     */
    private TextView chilloutArtistTextView;
    private TextView chilloutTitleTextView;
    private ImageView chilloutCoverImageView;
    private ImageView chilloutPlayPauseImageView;
    private CardView chilloutPlayPauseCardView;
    private ProgressBar chilloutPb;

    /**
     * Visible while playing or paused, hidden on stop, buffering, error or a null state; shows the
     * station name and the current track.
     */
    private LinearLayout bottomBar;
    private TextView bottomArtistTitleTextView;
    private TextView bottomRadioStationTextView;
    private ImageView bottomStopImageView;

    /**
     * Root of the inflated layout, also used as the anchor for the playback error Snackbar.
     */
    private View fragmentView;

    /**
     * Copy of App.STATION_NAME, read in onCreate and refreshed on every playback state change; the
     * default "null" matches no station case, so no card or label is chosen then.
     */
    private String currentStation;

    /**
     * Created in onStart and cancelled in onStop, so metadata polling runs only while the fragment
     * is started.
     */
    private Timer mTimer;
    private GetRadioInfoTimerTask getRadioInfoTimerTask;

    /**
     * Set when the service connects and cleared on disconnect or destroy.
     */
    private PlayRadioService.PlayerServiceBinder playerServiceBinder;
    /**
     * Non-null only while connected with the callback registered; every tap handler checks it, so
     * taps before the connection do nothing.
     */
    private MediaControllerCompat mediaController;
    /**
     * True only when the last reported state was STATE_PLAYING; setChannel uses it to decide
     * whether a tap on the saved station stops or starts it.
     */
    private boolean playing = false;
    private MediaControllerCompat.Callback callback;

    /**
     * Kept in a field so onDestroy unbinds the same connection object that onCreate bound.
     */
    private ServiceConnection serviceConnection;


    /**
     * The framework re-creates fragments through this no-argument constructor, which is why state
     * travels through arguments as newInstance does.
     */
    public RadioFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RadioFragment.
     */
    public static RadioFragment newInstance(String param1, String param2) {
        // Arguments set here survive re-creation of the fragment, and onCreate reads them back.
        RadioFragment fragment = new RadioFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Turns a tap on a station into transport commands. While playing, a tap on the saved station
     * stops it, and a tap on another stops, saves the new id and plays. While not playing, the
     * saved station just plays, and any other is stopped, saved and played. Example: rock is
     * playing and the user taps dance; stop is sent, STATION_NAME becomes the dance id, then play
     * is sent.
     */
    private void setChannel(String stationId) {
        if (playing) {
            if (sp.getString(App.STATION_NAME, "null").equals(stationId)) {
                mediaController.getTransportControls()
                        .stop();
            } else {
                mediaController.getTransportControls()
                        .stop();

                // commit writes synchronously and returns success, so play is sent only after the
                // new id is stored; if the write fails, playback stays stopped.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(App.STATION_NAME, stationId);
                if (editor.commit()) {
                    mediaController.getTransportControls()
                            .play();
                }

            }
        } else {
            // playing is false for paused, stopped, buffering and error alike, so any of these
            // lets the saved station play again without a stop first.
            if (sp.getString(App.STATION_NAME, "null").equals(stationId)) {
                mediaController.getTransportControls()
                        .play();
            } else {
                // Stop first so the session is reset before the station id changes.
                mediaController.getTransportControls()
                        .stop();

                SharedPreferences.Editor editor = sp.edit();
                editor.putString(App.STATION_NAME, stationId);
                if (editor.commit()) {
                    mediaController.getTransportControls()
                            .play();
                }

            }
        }
    }

    /**
     * Inflates the menu that offers the opposite theme: under the dark theme the menu with the
     * night-off item, under the light theme the one with the night-on item. A missing preference
     * counts as light.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        sp = getActivity().getSharedPreferences(App.MY_SETTINGS, Context.MODE_PRIVATE);
        String themeMode = sp.getString(App.THEME_MODE_IN_SP, App.LIGHT_THEME);

        switch (themeMode) {
            case App.DARK_THEME:
                inflater.inflate(R.menu.menu_radio_fragment_night_theme_off, menu);
                break;
            case App.LIGHT_THEME:
                inflater.inflate(R.menu.menu_radio_fragment_night_theme_on, menu);
                break;
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Saves the chosen theme with apply, which writes in the background, then relaunches the app
     * through RestartApp; returns true for the two theme items and leaves any other item to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences.Editor editor = sp.edit();
        switch (item.getItemId()) {
            case R.id.action_night_theme_off:    // светлая тема
                editor.putString(App.THEME_MODE_IN_SP, App.LIGHT_THEME);
                editor.apply();
                RestartApp();
                return true;
            case R.id.action_night_theme_on:    // тёмная тема
                editor.putString(App.THEME_MODE_IN_SP, App.DARK_THEME);
                editor.apply();
                RestartApp();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts the relaunch 180 ms later on the calling thread's looper, here the main thread. It
     * starts the package's launch intent with CLEAR_TOP, which removes activities above an
     * existing instance, and NEW_TASK.
     */
    private void RestartApp() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent launchIntent = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            }
        }, 180);
    }

    /**
     * Reads the arguments, sets the title, loads the saved station, builds the media callback and
     * service connection, then binds to PlayRadioService with BIND_AUTO_CREATE so the service is
     * created if needed. The connection arrives asynchronously, so mediaController is null until
     * then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        getActivity().setTitle("Радио Northwind");

        sp = getActivity().getSharedPreferences(App.MY_SETTINGS, Context.MODE_PRIVATE);

        // The default "null" string matches none of the station ids used in the switches below.
        currentStation = sp.getString(App.STATION_NAME, "null");

        // A callback for receiving notifications from the PlayRadioService.
        // Later, when the service is connected, we'll register this callback
        // with the media session.
        callback = new MediaControllerCompat.Callback() {
            // Maps each reported playback state onto the station icons, spinners and bottom bar.
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                // A null state is shown like a stop: all icons play, bar hidden.
                if (state == null) {
                    hideBottomBarAndAllToPlay();
                    return;
                }
                // Re-read on every change because setChannel may have saved another station since
                // onCreate.
                currentStation = sp.getString(App.STATION_NAME, "null");

                // Any state other than PLAYING, including buffering, leaves playing false.
                playing = state.getState() == PlaybackStateCompat.STATE_PLAYING;

                switch (state.getState()) {
                    // Playing: the selected station's spinner is hidden and its icon shown as
                    // pause, the other two show play, and an unknown station sets all three to
                    // play. The bar becomes visible and is labelled with the station's name; the
                    // track text is set by onStart and the timer task.
                    case PlaybackStateCompat.STATE_PLAYING:
                        switch (currentStation) {
                            case App.STATION_DANCE:
                                dancePb.setVisibility(View.GONE);
                                dancePlayPauseImageView.setVisibility(View.VISIBLE);
                                dancePlayPauseImageView.setImageResource(R.drawable.baseline_pause_24);
                                rockPlayPauseImageView.setImageResource(R.drawable.baseline_play_arrow_24);
                                chilloutPlayPauseImageView.setImageResource(R.drawable.baseline_play_arrow_24);
                                break;
                            case App.STATION_ROCK:
                                rockPb.setVisibility(View.GONE);
                                rockPlayPauseImageView.setVisibility(View.VISIBLE);
                                dancePlayPauseImageView.setImageResource(R.drawable.baseline_play_arrow_24);
                                rockPlayPauseImageView.setImageResource(R.drawable.baseline_pause_24);
                                chilloutPlayPauseImageView.setImageResource(R.drawable.baseline_play_arrow_24);
                                break;
                            case App.STATION_CHILLOUT:
                                chilloutPb.setVisibility(View.GONE);
                                chilloutPlayPauseImageView.setVisibility(View.VISIBLE);
                                dancePlayPauseImageView.setImageResource(R.drawable.baseline_play_arrow_24);
                                rockPlayPauseImageView.setImageResource(R.drawable.baseline_play_arrow_24);
                                chilloutPlayPauseImageView.setImageResource(R.drawable.baseline_pause_24);
                                break;
                            default:
                                dancePlayPauseImageView.setImageResource(R.drawable.baseline_play_arrow_24);
                                rockPlayPauseImageView.setImageResource(R.drawable.baseline_play_arrow_24);
                                chilloutPlayPauseImageView.setImageResource(R.drawable.baseline_play_arrow_24);
                                break;
                        }
                        bottomBar.setVisibility(View.VISIBLE);
                        switch (currentStation) {
                            case App.STATION_DANCE:
                                bottomRadioStationTextView.setText(getString(R.string.dance_radio));
                                break;
                            case App.STATION_ROCK:
                                bottomRadioStationTextView.setText(getString(R.string.rock_radio));
                                break;
                            case App.STATION_CHILLOUT:
                                bottomRadioStationTextView.setText(getString(R.string.chillout_radio));
                                break;
                        }
                        break;
                    // Paused: every icon shows play, but unlike stop the bottom bar stays visible.
                    case PlaybackStateCompat.STATE_PAUSED:
                        dancePlayPauseImageView.setImageResource(R.drawable.baseline_play_arrow_24);
                        rockPlayPauseImageView.setImageResource(R.drawable.baseline_play_arrow_24);
                        chilloutPlayPauseImageView.setImageResource(R.drawable.baseline_play_arrow_24);
                        bottomBar.setVisibility(View.VISIBLE);
                        break;
                    // Stopped: besides the reset, every spinner is swapped back for its icon, so a
                    // stop during buffering leaves no spinner behind.
                    case PlaybackStateCompat.STATE_STOPPED:
                        hideBottomBarAndAllToPlay();

                        dancePb.setVisibility(View.GONE);
                        dancePlayPauseImageView.setVisibility(View.VISIBLE);

                        rockPb.setVisibility(View.GONE);
                        rockPlayPauseImageView.setVisibility(View.VISIBLE);

                        chilloutPb.setVisibility(View.GONE);
                        chilloutPlayPauseImageView.setVisibility(View.VISIBLE);
                        break;
                    // Buffering: the bar is hidden and all icons reset, then only the selected
                    // station's icon is replaced by its spinner until PLAYING swaps it back.
                    case PlaybackStateCompat.STATE_BUFFERING:

                        hideBottomBarAndAllToPlay();
                        switch (currentStation) {
                            case App.STATION_DANCE:
                                dancePlayPauseImageView.setVisibility(View.GONE);
                                dancePb.setVisibility(View.VISIBLE);
                                break;
                            case App.STATION_ROCK:
                                rockPlayPauseImageView.setVisibility(View.GONE);
                                rockPb.setVisibility(View.VISIBLE);
                                break;
                            case App.STATION_CHILLOUT:
                                chilloutPlayPauseImageView.setVisibility(View.GONE);
                                chilloutPb.setVisibility(View.VISIBLE);
                                break;
                        }
                        break;
                    // Error: every card returns to its play icon with no spinner, and a long
                    // Snackbar reports that playback could not start.
                    case PlaybackStateCompat.STATE_ERROR:

                        hideBottomBarAndAllToPlay();

                        dancePlayPauseImageView.setVisibility(View.VISIBLE);
                        dancePb.setVisibility(View.GONE);

                        chilloutPlayPauseImageView.setVisibility(View.VISIBLE);
                        chilloutPb.setVisibility(View.GONE);

                        rockPlayPauseImageView.setVisibility(View.VISIBLE);
                        rockPb.setVisibility(View.GONE);

                        Snackbar.make(fragmentView, "Не удалось начать воспроизведение", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        break;
                }
            }

            // Shared reset used by null, stopped, buffering and error: all icons to play and the
            // bar gone; icon and spinner visibility is left to the caller.
            private void hideBottomBarAndAllToPlay() {
                dancePlayPauseImageView.setImageResource(R.drawable.baseline_play_arrow_24);
                rockPlayPauseImageView.setImageResource(R.drawable.baseline_play_arrow_24);
                chilloutPlayPauseImageView.setImageResource(R.drawable.baseline_play_arrow_24);
                bottomBar.setVisibility(View.GONE);
            }
        };
        // Links the fragment to the player once the bind completes and unlinks it if the service
        // goes away.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast works because a locally bound service hands back its own binder object.
                playerServiceBinder = (PlayRadioService.PlayerServiceBinder) service;
                try {
                    // If building the controller or registering throws, mediaController is left
                    // null, so the tap handlers stay inactive.
                    mediaController = new MediaControllerCompat(getActivity(), playerServiceBinder.getMediaSessionToken());
                    mediaController.registerCallback(callback);
                    // It's possible the service is already playing. If so, we need to set
                    // our UI to the correct state right away.
                    callback.onPlaybackStateChanged(mediaController.getPlaybackState());
                } catch (Exception e) {
                    mediaController = null;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Called when the service's process ends; the callback is removed before the
                // controller is dropped so it stops touching the views.
                playerServiceBinder = null;
                if (mediaController != null) {
                    mediaController.unregisterCallback(callback);
                    mediaController = null;
                }
            }
        };

        // The bind is made through the activity, and onDestroy unbinds through the activity as
        // well.
        getActivity().bindService(
                new Intent(getActivity(), PlayRadioService.class),
                serviceConnection,
                Context.BIND_AUTO_CREATE);

    }

    /**
     * Fills the cards from the values the timer task last stored in App, so data shows before the
     * next poll; a card is filled only when its artist, title and cover URL are all non-null. Then
     * it starts polling and attaches the tap handlers.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (App.getDanceArtist() != null && App.getDanceTitle() != null && App.getDanceCoverUrl() != null) {
            danceArtistTextView.setText(App.getDanceArtist());
            danceTitleTextView.setText(App.getDanceTitle());
            Picasso.get()
                    .load(App.getDanceCoverUrl())
                    .placeholder(R.drawable.dance)
                    .error(R.drawable.dance)
                    .into(danceCoverImageView);
        }

        if (App.getRockArtist() != null && App.getRockTitle() != null && App.getRockCoverUrl() != null) {
            rockArtistTextView.setText(App.getRockArtist());
            rockTitleTextView.setText(App.getRockTitle());
            Picasso.get()
                    .load(App.getRockCoverUrl())
                    .placeholder(R.drawable.rock)
                    .error(R.drawable.rock)
                    .into(rockCoverImageView);
        }

        if (App.getChilloutArtist() != null && App.getChilloutTitle() != null && App.getChilloutCoverUrl() != null) {
            chilloutArtistTextView.setText(App.getChilloutArtist());
            chilloutTitleTextView.setText(App.getChilloutTitle());
            Picasso.get()
                    .load(App.getChilloutCoverUrl())
                    .placeholder(R.drawable.chill)
                    .error(R.drawable.chill)
                    .into(chilloutCoverImageView);
        }

        // The bottom bar text is set only when all three stations have artist and title, and only
        // for the cached current station.
        if (App.getChilloutArtist() != null && App.getChilloutTitle() != null &&
                App.getDanceArtist() != null && App.getDanceTitle() != null &&
                App.getRockArtist() != null && App.getRockTitle() != null) {

            switch (currentStation) {
                case App.STATION_DANCE:
                    bottomRadioStationTextView.setText(getString(R.string.dance_radio));
                    bottomArtistTitleTextView.setText(App.getDanceArtist() + " — " + App.getDanceTitle());
                    break;
                case App.STATION_ROCK:
                    bottomRadioStationTextView.setText(getString(R.string.rock_radio));
                    bottomArtistTitleTextView.setText(App.getRockArtist() + " — " + App.getRockTitle());
                    break;
                case App.STATION_CHILLOUT:
                    bottomRadioStationTextView.setText(getString(R.string.chillout_radio));
                    bottomArtistTitleTextView.setText(App.getChilloutArtist() + " — " + App.getChilloutTitle());
                    break;
            }
        }

        // Any earlier timer is cancelled first, so at most one polling timer exists. The first run
        // comes after 1 ms and later ones about every 5000 ms on the Timer's single background
        // thread, so runs never overlap and the network calls stay off the UI thread.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        getRadioInfoTimerTask = new GetRadioInfoTimerTask();
        mTimer.schedule(getRadioInfoTimerTask, 1, 5000);

        // The icon and the card of each station both call setChannel with that station's id.
        dancePlayPauseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController != null) {
                    setChannel(App.STATION_DANCE);
                }
            }
        });

        dancePlayPauseCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController != null) {
                    setChannel(App.STATION_DANCE);
                }
            }
        });

        rockPlayPauseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController != null) {
                    setChannel(App.STATION_ROCK);
                }
            }
        });

        rockPlayPauseCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController != null) {
                    setChannel(App.STATION_ROCK);
                }

            }
        });

        chilloutPlayPauseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController != null) {
                    setChannel(App.STATION_CHILLOUT);
                }
            }
        });

        chilloutPlayPauseCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController != null) {
                    setChannel(App.STATION_CHILLOUT);
                }

            }
        });

        // Stops whatever is playing; the callback then resets the cards and hides the bar on
        // STATE_STOPPED.
        bottomStopImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController != null) {
                    mediaController.getTransportControls().stop();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Cancelling prevents further polls, but a run already in progress still finishes, which is
     * why run() checks getActivity() before posting view updates.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Unregisters the callback before unbinding so no later state change reaches the views;
     * unbindService does not call onServiceDisconnected, so the cleanup is done here.
     */
    @Override
    public void onDestroy() {
        playerServiceBinder = null;
        if (mediaController != null) {
            mediaController.unregisterCallback(callback);
            mediaController = null;
        }
        getActivity().unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Inflates the layout without attaching it, since the fragment manager attaches it, and caches
     * every view used by the callback, onStart and the timer task. setHasOptionsMenu makes the
     * host call onCreateOptionsMenu.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.fragment_radio, container, false);
        danceArtistTextView = fragmentView.findViewById(R.id.dance_artist_textview);
        danceTitleTextView = fragmentView.findViewById(R.id.dance_title_textview);
        danceCoverImageView = fragmentView.findViewById(R.id.dance_cover_imageview);
        dancePlayPauseImageView = fragmentView.findViewById(R.id.dance_play_pause_imageview);
        dancePlayPauseCardView = fragmentView.findViewById(R.id.dance_cover_card_view);
        dancePb = fragmentView.findViewById(R.id.dance_pb);

        rockArtistTextView = fragmentView.findViewById(R.id.rock_artist_textview);
        rockTitleTextView = fragmentView.findViewById(R.id.rock_title_textview);
        rockCoverImageView = fragmentView.findViewById(R.id.rock_cover_imageview);
        rockPlayPauseImageView = fragmentView.findViewById(R.id.rock_play_pause_imageview);
        rockPlayPauseCardView = fragmentView.findViewById(R.id.rock_cover_card_view);
        rockPb = fragmentView.findViewById(R.id.rock_pb);

        chilloutArtistTextView = fragmentView.findViewById(R.id.chillout_artist_textview);
        chilloutTitleTextView = fragmentView.findViewById(R.id.chillout_title_textview);
        chilloutCoverImageView = fragmentView.findViewById(R.id.chillout_cover_imageview);
        chilloutPlayPauseImageView = fragmentView.findViewById(R.id.chillout_play_pause_imageview);
        chilloutPlayPauseCardView = fragmentView.findViewById(R.id.chillout_cover_card_view);
        chilloutPb = fragmentView.findViewById(R.id.chillout_pb);

        bottomBar = fragmentView.findViewById(R.id.bottom_bar_LL);
        bottomArtistTitleTextView = fragmentView.findViewById(R.id.bottom_title_artist_textview);
        bottomRadioStationTextView = fragmentView.findViewById(R.id.bottom_radio_textview);
        bottomStopImageView = fragmentView.findViewById(R.id.bottom_stop_imageview);

        setHasOptionsMenu(true);
        return fragmentView;
    }

    /**
     * One polling pass over the three stations, created fresh in onStart on the UI thread, so the
     * field initializers call getString and getActivity while attached. Fields keep their values
     * across runs of the same instance, and the posted runnable reads whatever run() last
     * assigned.
     */
    class GetRadioInfoTimerTask extends TimerTask {
        /**
         * Raw response of the latest run per station; a null response skips that station's App
         * update and its view update.
         */
        String danceJsonStr = null;
        String rockJsonStr = null;
        String chilloutJsonStr = null;

        String danceCoverUrl = null;
        /**
         * Default texts shown until a response parses.
         */
        String danceArtist = getString(R.string.online);
        String danceTitle = getString(R.string.radio);

        String rockCoverUrl = null;
        String rockArtist = getString(R.string.online);
        String rockTitle = getString(R.string.radio);

        String chilloutCoverUrl = null;
        String chilloutArtist = getString(R.string.online);
        String chilloutTitle = getString(R.string.radio);

        // The fallbacks in run() read their texts through the application, as the fragment may be
        // detached while a run is still in progress.
        Context appContext = getActivity().getApplicationContext();

        @Override
        public void run() {

            // The three requests run one after another on the timer thread, so a slow station
            // delays the others and the next poll.
            HttpHandler httpHandler = new HttpHandler();
            danceJsonStr = httpHandler.makeServiceCall("https://stream.example/stations/dance/current.json");
            rockJsonStr = httpHandler.makeServiceCall("https://stream.example/stations/rock/current.json");
            chilloutJsonStr = httpHandler.makeServiceCall("https://stream.example/stations/chillout/current.json");

            JSONObject danceInfo = null;
            JSONObject rockInfo = null;
            JSONObject chilloutInfo = null;

            // If the JSON is malformed or lacks artist or title, both fall back to the default
            // texts. Example: {"artist":"A","title":"T","cover":"c.jpg"} gives artist A, title T
            // and a cover URL of the dance station's base path followed by c.jpg.
            if (danceJsonStr != null) {    // если мы ПОЛУЧИЛИ от сервака информацию о треке

                try {
                    danceInfo = new JSONObject(danceJsonStr);
                    danceArtist = danceInfo.getString("artist");
                    danceTitle = danceInfo.getString("title");
                } catch (JSONException e) {
                    danceArtist = appContext.getString(R.string.online);
                    danceTitle = appContext.getString(R.string.radio);
                }

                // The cover is read in its own try so a missing cover keeps the parsed artist and
                // title; if parsing failed above, danceInfo is still null and the
                // NullPointerException branch applies.
                try {
                    danceCoverUrl = "https://stream.example/stations/dance/" + danceInfo.getString("cover");
                } catch (JSONException | NullPointerException e) {
                    danceCoverUrl = "null";
                }

                // Stored in App so a later onStart can show them before its first poll completes.
                App.setDanceArtist(danceArtist);
                App.setDanceTitle(danceTitle);
                App.setDanceCoverUrl(danceCoverUrl);
            }

            // Same steps as for dance, using the rock endpoint; the cover fallback text comes from
            // a string resource.
            if (rockJsonStr != null) {    // если мы ПОЛУЧИЛИ от сервака информацию о треке

                try {
                    rockInfo = new JSONObject(rockJsonStr);
                    rockArtist = rockInfo.getString("artist");
                    rockTitle = rockInfo.getString("title");
                } catch (JSONException e) {
                    rockArtist = appContext.getString(R.string.online);
                    rockTitle = appContext.getString(R.string.radio);
                }

                try {
                    rockCoverUrl = "https://stream.example/stations/rock/" + rockInfo.getString("cover");
                } catch (JSONException | NullPointerException e) {
                    rockCoverUrl = appContext.getString(R.string.null_text);
                }

                App.setRockArtist(rockArtist);
                App.setRockTitle(rockTitle);
                App.setRockCoverUrl(rockCoverUrl);
            }

            // Same steps as for dance, using the chillout endpoint.
            if (chilloutJsonStr != null) {    // если мы ПОЛУЧИЛИ от сервака информацию о треке

                try {
                    chilloutInfo = new JSONObject(chilloutJsonStr);
                    chilloutArtist = chilloutInfo.getString("artist");
                    chilloutTitle = chilloutInfo.getString("title");
                } catch (JSONException e) {
                    chilloutArtist = appContext.getString(R.string.online);
                    chilloutTitle = appContext.getString(R.string.radio);
                }

                try {
                    chilloutCoverUrl = "https://stream.example/stations/chillout/" + chilloutInfo.getString("cover");
                } catch (JSONException | NullPointerException e) {
                    chilloutCoverUrl = "null";
                }

                App.setChilloutArtist(chilloutArtist);
                App.setChilloutTitle(chilloutTitle);
                App.setChilloutCoverUrl(chilloutCoverUrl);
            }

            // getActivity() returns null once the fragment is detached; App still received the new
            // values, but no view update is posted.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            // View changes must run on the main thread. Each card updates only if its response
            // arrived; Picasso shows the station drawable while loading and on failure.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (danceJsonStr != null) {
                        danceArtistTextView.setText(danceArtist);
                        danceTitleTextView.setText(danceTitle);
                        Picasso.get()
                                .load(danceCoverUrl)
                                .placeholder(R.drawable.dance)
                                .error(R.drawable.dance)
                                .into(danceCoverImageView);
                        // The saved station is read from preferences at post time rather than from
                        // currentStation, so only the selected station's track reaches the bottom
                        // bar.
                        if (sp.getString(App.STATION_NAME, "null").equals(App.STATION_DANCE)) {
                            bottomArtistTitleTextView.setText(danceArtist + " — " +
                                    danceTitle);
                        }

                    }

                    if (rockJsonStr != null) {
                        rockArtistTextView.setText(rockArtist);
                        rockTitleTextView.setText(rockTitle);
                        Picasso.get()
                                .load(rockCoverUrl)
                                .placeholder(R.drawable.rock)
                                .error(R.drawable.rock)
                                .into(rockCoverImageView);

                        if (sp.getString(App.STATION_NAME, "null").equals(App.STATION_ROCK)) {
                            bottomArtistTitleTextView.setText(rockArtist + " — " +
                                    rockTitle);
                        }
                    }

                    if (chilloutJsonStr != null) {
                        chilloutArtistTextView.setText(chilloutArtist);
                        chilloutTitleTextView.setText(chilloutTitle);
                        Picasso.get()
                                .load(chilloutCoverUrl)
                                .placeholder(R.drawable.chill)
                                .error(R.drawable.chill)
                                .into(chilloutCoverImageView);

                        if (sp.getString(App.STATION_NAME, "null").equals(App.STATION_CHILLOUT)) {
                            bottomArtistTitleTextView.setText(chilloutArtist + " — " +
                                    chilloutTitle);
                        }
                    }
                }
            });
        }
    }
}
