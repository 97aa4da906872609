package ru.norveria.radio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import ru.norveria.radio.radioplayer.PlayRadioService;

/**
 * The host's part that a device does and Robolectric does not: it creates PlayRadioService and
 * registers its binder for bindService, gives the audio device's stand-in (ShadowMediaPlayer)
 * media info for the streams, and creates PicassoProvider. Call it before the activity starts.
 */
public final class RadioHost {
    /** How long a stream takes to prepare, so that buffering shows before playing. */
    public static final int PREPARATION_MILLIS = 500;

    private RadioHost() {
    }

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, PREPARATION_MILLIS));
        PlayRadioService service = Robolectric.buildService(PlayRadioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayRadioService.class), service.onBind(null));
    }
}
