/*
 * Drives a media player shown in a player view through Robolectric's shadow media player. A
 * 16-byte file is registered as a 2.5 s clip, and the test prefetches the player, reports its
 * video size by hand, plays, seeks and lets it run to completion. Each asynchronous step returns a
 * Future that resolves only after run() drains the main looper and then the TestScreen executor,
 * so every call is followed by run before its Future is peeked. setUp installs an Android platform
 * and a resource source with no resources; tearDown clears the platform and disposes the fixture.
 */
package appfront.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Looper;

import appfront.executor.Done;
import appfront.executor.Future;
import appfront.graphics.ImageState;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.media.MediaPlayer;

import com.lanrotro.appfront.ActivityLauncher;
import com.lanrotro.appfront.AppSession;
import com.lanrotro.appfront.Platform;
import com.lanrotro.appfront.Player;
import com.lanrotro.appfront.ResourceSource;
import com.lanrotro.appfront.ServiceHolder;
import com.lanrotro.appfront.VideoPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * A player view shows a media player: the file is opened, realized and prefetched, played, sought and completes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> log = new ArrayList<>();
    private TestScreen platform;

    @Before
    public void setUp() throws Exception {
        platform = new TestScreen();
        // As the application starts: the Android platform and the bundled resources (none here).
        Platform.setInstance(new ActivityLauncher(context));
        // Every resource lookup fails with FileNotFoundException and a length of -1, so nothing in
        // the test can come from bundled assets; the clip is the file written under getFilesDir.
        AppSession.setResourceSource(new ResourceSource() {
            @Override public String getRoot() { return "/android_asset/"; }
            @Override public InputStream openStream(String name) throws FileNotFoundException { throw new FileNotFoundException(name); }
            @Override public long getLength(String name) { return -1; }
        });
    }

    @After
    public void tearDown() {
        ServiceHolder.uninstall();
        Platform.setInstance(null);
        // Disposes the screen if one was created, then the font provider, device registry and
        // executor.
        platform.dispose();
    }

    /** Runs the platform's events due within the time, then the framework's tasks. */
    private void run(Duration time) {
        // idleFor advances Robolectric's clock by the duration and runs the looper messages due by
        // then; with Duration.ZERO only messages already due run.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        // The framework tasks posted by those callbacks are dispatched afterwards, so one run call
        // completes a platform callback and its follow-up work.
        platform.runTasks();
    }

    @Test
    public void playerIsRealizedPrefetchedPlayedSoughtAndCompletes() throws Exception {
        File file = new File(context.getFilesDir(), "clip.mp4");
        // The bytes are never parsed: the shadow player finds its media info by data source name,
        // not by content.
        Files.write(file.toPath(), new byte[16]);
        // The media player knows the file as a clip of 2.5 s.
        DataSource.setFileDescriptorTransform((fd, offset) -> "clip.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip.mp4"), new ShadowMediaPlayer.MediaInfo(2500, 0));

        MediaPlayer player = new MediaPlayer(file.toURI());
        PlayerView view = new PlayerView(Rect.create(0, 0, 100, 100), player);
        assertSame(player, view.getPlayer());
        assertEquals(ImageState.UNREALIZED, player.getState());
        // An unrealized player has no video size, so the view fits Size.ZERO.
        assertEquals(Size.ZERO, view.sizeThatFits(Size.ZERO));
        // Laid out now; the realized player's size asks for a layout again.
        view.layoutIfNeeded();

        // Starts preparation; the Future stays unresolved until the prepared callback runs inside
        // run().
        Future<MediaPlayer> prefetched = player.prefetch();
        // The platform reports the video size while preparing, before the duration (Robolectric's media player knows
        // no size).
        android.media.MediaPlayer platformPlayer = ((VideoPlayer) player.getAdapter(Player.class)).getPlayer();
        // Sets the shadow's size fields so the platform player reports 320x240, then invokes the
        // size listener the player registered, as the platform would during preparation.
        ReflectionHelpers.setField(shadowOf(platformPlayer), "videoWidth", 320);
        ReflectionHelpers.setField(shadowOf(platformPlayer), "videoHeight", 240);
        ReflectionHelpers.<OnVideoSizeChangedListener>getField(platformPlayer, "mOnVideoSizeChangedListener")
            .onVideoSizeChanged(platformPlayer, 320, 240);
        // The size reaches the view at once, while the duration is still -1 because preparation
        // has not finished.
        assertEquals(Size.create(320, 240), view.sizeThatFits(Size.ZERO));
        assertEquals(-1, player.getDuration(), 0);
        // With a preparation delay of 0 the prepared callback is already due, so this run resolves
        // the prefetch and sets the duration to 2500 ms, which is 2.5 s.
        run(Duration.ZERO);
        assertSame(player, prefetched.peek());
        assertEquals(ImageState.PREFETCHED, player.getState());
        assertEquals(Size.create(320, 240), view.sizeThatFits(Size.ZERO));
        assertEquals(2.5, player.getDuration(), 0);
        // The size changed after the earlier layoutIfNeeded, so the view asks to be laid out
        // again.
        assertTrue(view.needsLayout());

        // Registered before play so the completion, when it comes, logs the current time it ends
        // at.
        player.getCompletion().done(new Done<MediaPlayer>() {
            @Override public void didSuccess(MediaPlayer p) { log.add("completed at " + p.getCurrentTime()); }
            @Override public void didFail(Throwable error) { log.add("failed " + error); }
        });
        Future<MediaPlayer> played = player.play();
        run(Duration.ZERO);
        assertSame(player, played.peek());
        // Jumps to 1.5 s of the 2.5 s clip; the seek Future, like play's, resolves only after run.
        Future<MediaPlayer> sought = player.seekToTime(1.5);
        run(Duration.ZERO);
        assertSame(player, sought.peek());
        assertEquals(1.5, player.getCurrentTime(), 0.01);
        // Nothing is logged yet because the clip has 1 s left to play.
        assertEquals(List.of(), log);

        // The rest of the clip plays out.
        run(Duration.ofSeconds(1));
        // 1.5 s plus the 1 s idled reaches the 2.5 s end, so the completion fires once with
        // current time 2.5.
        assertEquals(List.of("completed at 2.5"), log);
    }
}
