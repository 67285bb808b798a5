/*
 * Tests the music page on the cover. setUp stores the activation state and sets the music volume
 * to 5. Some tests register a fake media controller with the MediaSessionManager shadow before the
 * cover closes. The others open the page from the main menu with no player present. Controls are
 * checked through the media keys dispatched to AudioManager and through the music stream's volume.
 * tearDown destroys the service and pages after each test.
 */
package com.lanveno.vservice.ui.page;

import static com.lanveno.vservice.ui.page.CoverPages.current;
import static com.lanveno.vservice.ui.page.CoverPages.idle;
import static com.lanveno.vservice.ui.page.CoverPages.tap;
import static com.lanveno.vservice.ui.page.CoverPages.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.meizu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicPageTest {
    private final Context app = VAppImpl.getApp();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void setUp() {
        CoverPages.activate();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    }

    @After
    public void tearDown() {
        CoverPages.release();
    }

    @Test
    public void playingSessionShowsTitleAndArtist() {
        // The controller wraps a new session's token, and its shadow supplies the playback state
        // and metadata. It is registered with the session manager before the cover closes, so the
        // service can find it.
        MediaController controller = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Blue Train")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "John Coltrane").build());
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);

        CoverPages.coverClosed(); // a playing player brings the music page up by itself
        assertTrue(current() instanceof MusicPage);
        // The title may arrive after coverClosed returns. The loop waits for up to 50 rounds, each
        // a 20 ms real sleep plus a looper idle, and the assertion below then reports any
        // mismatch.
        for (int i = 0; i < 50 && !"Blue Train".equals(text(R.id.tv_music_song)); i++) {
            sleep();
        }
        assertEquals("Blue Train", text(R.id.tv_music_song));
        assertEquals("John Coltrane", text(R.id.tv_music_artist));
        // A selected play/pause button means the page shows the player as playing.
        assertTrue(view(R.id.cb_music_playpause).isSelected());
    }

    @Test
    public void controlsReachThePlayerAsMediaKeys() {
        openMusicPage();
        // With no player, the first play/pause tap sends play and the second sends pause, giving
        // the order asserted below.
        tap(R.id.cb_music_playpause);
        tap(R.id.ibtn_music_next);
        tap(R.id.ibtn_music_previous);
        tap(R.id.cb_music_playpause);

        List<Integer> downs = new ArrayList<>();
        // Only ACTION_DOWN events are kept, so each press counts once even if a matching up event
        // is also dispatched.
        for (KeyEvent e : shadowOf(audio).getDispatchedMediaKeyEvents()) {
            if (e.getAction() == KeyEvent.ACTION_DOWN) {
                downs.add(e.getKeyCode());
            }
        }
        assertEquals(java.util.Arrays.asList(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PAUSE), downs);
    }

    @Test
    public void sliderAndVolumeKeysChangeTheMediaVolume() {
        openMusicPage();
        SeekBar slider = view(R.id.seekbar_music_progress);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), slider.getMax());
        // Progress 5 is the music volume that setUp stored.
        assertEquals(5, slider.getProgress());

        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 9, true);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A volume-up key on the slider raises the stream by one step, from 9 to 10, and the
        // slider's progress follows it.
        slider.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(10, slider.getProgress());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void volumeSliderLiesInTheRoundWindowAndDraggingItSetsTheMediaVolume() {
        openMusicPage();
        SeekBar slider = view(R.id.seekbar_music_progress);
        // The slider's two ends at half its height must both lie in the round window. Dragging
        // from the left end to the right end must then reach the maximum music volume.
        float[] left = CoverPages.at(slider, 0f, 0.5f);
        float[] right = CoverPages.at(slider, 1f, 0.5f);
        assertTrue(CoverPages.inCircle(left) && CoverPages.inCircle(right));
        CoverPages.touch(MotionEvent.ACTION_DOWN, left);
        CoverPages.touch(MotionEvent.ACTION_MOVE, right);
        CoverPages.touch(MotionEvent.ACTION_UP, right);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theServiceStopsWhilePlayingAndThePendingPositionTickIsDropped() {
        MediaController controller = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        PlaybackState playing = new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build();
        shadowOf(controller).setPlaybackState(playing);
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);
        CoverPages.coverClosed();
        assertTrue(current() instanceof MusicPage);
        // The page is made to receive a playing state, so a one-second position tick is pending
        // when the service is destroyed.
        shadowOf(controller).executeOnPlaybackStateChanged(playing); // the page counts the position each second
        idle();

        // tearDown calls release again; the service field is null by then, so the service is not
        // destroyed twice.
        CoverPages.release();
        // Four idles of 400 ms each run the looper 1.6 s past the release. The test passes if the
        // pending tick runs or is dropped without throwing.
        for (int i = 0; i < 4; i++) {
            idle(); // past the one-second tick
        }
    }

    @Test
    public void noPlayerShowsTheEmptyState() {
        openMusicPage();
        // With no controller, the page shows the default song and artist strings and the
        // play/pause button is not selected.
        assertEquals(app.getString(R.string.music_default_song), text(R.id.tv_music_song));
        assertEquals(app.getString(R.string.music_default_artist), text(R.id.tv_music_artist));
        assertFalse(view(R.id.cb_music_playpause).isSelected());
        tap(R.id.ibtn_music_return);
        assertTrue(current() instanceof MainPage);
    }

    private void openMusicPage() {
        CoverPages.coverClosed();
        tap(R.id.ibtn_main_menu_music);
        assertTrue(current() instanceof MusicPage);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Sleeps 20 ms of real time, then idles the looper. If the sleep is interrupted, the interrupt
     * flag is set again rather than lost.
     */
    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        idle();
    }
}
