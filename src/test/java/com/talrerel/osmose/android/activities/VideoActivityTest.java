/*
 * Robolectric tests of the full-screen video player started through VideoActivity.Companion.start.
 * Setup binds the app's services and marks every screen's help as still to display. The intro
 * video key HOME_SCREEN_VIDEO_ID therefore begins as unseen, whatever earlier tests left in the
 * shared preference cache. Each test opens the player through open, which captures the intent that
 * start sends from a plain parent activity. It then either lets a generated silent WAV file play
 * to its end or passes a missing file, and both ways of leaving the screen must mark the video as
 * seen.
 */
package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import app.parameters.AppParameters;
import com.google.android.exoplayer2.ui.PlayerView;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.jcbordelet.R;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J13: VideoActivity.start opens the full-screen player (ExoPlayer) on the media; the screen closes when it ends or on back. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private Context app;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartApp.bindAppServices(app);
        // A first start: the intro video not seen yet (the app's preference cache outlives the preferences of earlier tests)
        AppParameters.INSTANCE.setAllScreensDisplayed(app, true);
    }

    @Test
    public void mediaPlaysToItsEndThenTheScreenClosesAndTheVideoCountsAsSeen() throws Exception {
        assertTrue(AppParameters.INSTANCE.isScreenDisplayed(app, "HOME_SCREEN_VIDEO_ID"));
        VideoActivity video = open(Uri.fromFile(wav()).toString());
        PlayerView view = video.findViewById(R.id.video_player_view);
        assertNotNull("the player is shown in the screen", view);
        assertNotNull(view.getPlayer());

        CatalogServerRule.runUntil(video::isFinishing, 60_000); // the player's thread plays the media to its end
        assertTrue("the screen closes once the media has ended", video.isFinishing());
        // Reaching the end also records the video as seen, turning the key's flag from true to
        // false.
        assertFalse(AppParameters.INSTANCE.isScreenDisplayed(app, "HOME_SCREEN_VIDEO_ID"));
    }

    @Test
    public void unreadableMediaKeepsTheScreenUntilBack() throws Exception {
        // The file is never created, so the player cannot read it.
        VideoActivity video = open(Uri.fromFile(new File(app.getCacheDir(), "missing.mp4")).toString());
        // Two seconds is long enough that a screen closing on a read error would already be
        // finishing.
        play(2000);
        assertFalse(video.isFinishing());
        assertEquals(1, video.getSupportFragmentManager().getFragments().size());

        // Back is the only way out here, and it too marks the video as seen.
        video.onBackPressed();
        assertTrue(video.isFinishing());
        assertFalse(AppParameters.INSTANCE.isScreenDisplayed(app, "HOME_SCREEN_VIDEO_ID"));
    }

    private VideoActivity open(String url) {
        // A bare Activity is enough as the parent, because only the intent that start sends from
        // it is used.
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        VideoActivity.Companion.start(parent, url);
        Intent intent = shadowOf(parent).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    /** Lets the player's thread and the main looper run for about [ms] of media time. */
    private static void play(int ms) throws InterruptedException {
        // Steps in 100 ms slices, so 2000 ms makes 20 slices; a value that is not a multiple of
        // 100 rounds up, so 150 gives 2 slices.
        for (int t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // The real 20 ms pause lets the player's own thread, which the main looper's fake
            // clock does not drive, make progress between slices.
            Thread.sleep(20);
        }
        // A final idle runs whatever the last slice posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A half-second silent 8 kHz mono PCM WAV file. */
    private File wav() throws Exception {
        // 8000 zero bytes of 16-bit samples make 4000 silent samples, which is half a second at
        // 8000 samples per second.
        byte[] pcm = new byte[8000];
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The 44-byte header follows the RIFF WAVE layout. The RIFF size counts everything after
        // its first 8 bytes, 36 + 8000. The format chunk gives PCM, one channel, 8000 Hz, 16000
        // bytes per second, 2-byte frames and 16 bits, and the data chunk's size is 8000.
        h.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.length);
        // The file name is fixed, so each call overwrites the same cache file.
        File f = new File(app.getCacheDir(), "intro.wav");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(h.array());
            out.write(pcm);
        }
        return f;
    }
}
