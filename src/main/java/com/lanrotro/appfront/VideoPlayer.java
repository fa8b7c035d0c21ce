/*
 * Wraps an Android MediaPlayer behind calls that return futures. open picks a data source from the
 * URI, and prepare calls open first and then starts asynchronous preparation. Listener objects
 * resolve the size, prepared, completion and seek futures from MediaPlayer callbacks, while fail
 * puts a single error on all of them. play returns a chain that waits on a play future while
 * addBusy has raised busyCount; pause, release, resolvePending or the next play releases that
 * future.
 */
package com.lanrotro.appfront;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import appfront.executor.Executor;
import appfront.executor.Future;
import appfront.executor.FutureValue;
import appfront.executor.Priority;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class VideoPlayer implements Player {
   @Nonnull
   private Context context;
   @Nonnull
   private ResourceSource assets;
   @Nonnull
   private URI uri;
   @Nonnull
   private MediaPlayer player = new MediaPlayer();
   @Nonnull
   FutureValue<VideoInfo> videoSizeFuture = new FutureValue<>();
   private boolean opened;
   @Nonnull
   FutureValue<VideoInfo> preparedFuture = new FutureValue<>();
   private boolean prepared;
   @Nonnull
   FutureValue<Player> completionFuture = new FutureValue<>();
   /**
    * Every seek future ever issued, so that fail can put the error on those still waiting.
    */
   @Nonnull
   private List<FutureValue<Player>> seekFutures = new ArrayList<>();
   private float volume = 1.0F;
   private boolean muted;
   /**
    * Stays open while MediaPlayer reads from its descriptor and is closed only in release.
    */
   @Nullable
   private FileInputStream assetStream;
   private FutureValue<Player> playFuture;
   /**
    * Raised by addBusy and lowered by removeBusy. PlayThen reads it when a play finishes on the
    * executor, so the calls must stay balanced.
    */
   int busyCount;
   /**
    * Holds the first failure only; later fail calls are ignored, and seek returns this error at
    * once.
    */
   private Throwable error;
   /**
    * Seconds, set by PreparedListener; it stays -1.0 until then, and also when the length is
    * unknown.
    */
   double duration = -1.0;

   public VideoPlayer(@Nonnull Context context, @Nonnull ResourceSource assets, @Nonnull URI uri) {
      this.context = context;
      this.assets = assets;
      this.uri = uri;
      this.player.setAudioStreamType(3);
      this.player.setOnVideoSizeChangedListener(new VideoSizeListener(this));
      this.player.setOnPreparedListener(new PreparedListener(this));
      this.player.setOnCompletionListener(new CompletionListener(this));
      this.player.setOnErrorListener(new ErrorListener(this));
   }

   public MediaPlayer getPlayer() {
      return this.player;
   }

   protected void fail(@Nonnull Throwable cause) {
      if (this.error == null) {
         this.error = cause;
         this.videoSizeFuture.setError(cause);
         this.preparedFuture.setError(cause);
         this.completionFuture.setError(cause);

         for (FutureValue<Player> future : this.seekFutures) {
            future.setError(cause);
         }
      }
   }

   @Nonnull
   @Override
   public Future<VideoInfo> open(@Nonnull Priority priority) {
      // opened is set before the source is chosen, so a failed or throwing open is never retried,
      // and later calls just return the same future.
      if (!this.opened) {
         this.opened = true;

         try {
            if (!"http".equalsIgnoreCase(this.uri.getScheme()) && !"https".equalsIgnoreCase(this.uri.getScheme())) {
               if ("file".equalsIgnoreCase(this.uri.getScheme())) {
                  String path = this.uri.getPath();
                  // An IllegalArgumentException thrown here escapes the catch below, which handles
                  // only IOException.
                  if (path == null) {
                     throw new IllegalArgumentException("Path part not found: " + this.uri);
                  }

                  // Collapses extra leading slashes; for example, //sdcard/v.mp4 becomes
                  // /sdcard/v.mp4.
                  while (path.startsWith("//")) {
                     path = path.substring(1);
                  }

                  // Files under the resource root are bundled as APK assets.
                  String rootPath = this.assets.getRoot();
                  if (path.startsWith(rootPath)) {
                     this.player.setDataSource(this.context, Uri.parse("file:///android_asset/" + path.substring(rootPath.length())));
                  } else {
                     // Other files are passed by descriptor, and the stream stays open for
                     // MediaPlayer until release closes it.
                     this.assetStream = new FileInputStream(path);
                     this.player.setDataSource(this.assetStream.getFD());
                  }
               } else if ("asset".equalsIgnoreCase(this.uri.getScheme())) {
                  this.player.setDataSource(this.context, Uri.parse("file:///android_asset/" + this.uri.getPath()));
               } else {
                  if (!"platform".equalsIgnoreCase(this.uri.getScheme())) {
                     throw new IOException("Invalid uri: " + this.uri);
                  }

                  String platform = this.uri.getSchemeSpecificPart();
                  if (platform == null) {
                     throw new IllegalArgumentException("Scheme specific part not found: " + this.uri);
                  }

                  if (this.uri.getFragment() != null) {
                     platform = platform + "#" + this.uri.getFragment();
                  }

                  this.player.setDataSource(this.context, Uri.parse(platform));
               }
            } else {
               this.player.setDataSource(this.context, Uri.parse(this.uri.toString()));
            }
         } catch (IOException ex) {
            this.fail(ex);
         }
      }

      return this.videoSizeFuture;
   }

   @Override
   public void openAsync() {
      this.open(Priority.SEND);
   }

   @Nonnull
   @Override
   public Future<VideoInfo> prepare(@Nonnull Priority priority) {
      // Both branches return preparedFuture. When open has already failed, fail has already put
      // the error on that future, and prepareAsync is skipped.
      if (!this.open(priority).isError()) {
         if (!this.prepared) {
            this.prepared = true;
            this.player.prepareAsync();
         }

         return this.preparedFuture;
      } else {
         return this.preparedFuture;
      }
   }

   @Override
   public double getPosition() {
      // Converts milliseconds to seconds; for example, 2500 gives 2.5.
      return (double)this.player.getCurrentPosition() / 1000.0;
   }

   @Nonnull
   @Override
   public Future<Player> seek(double seconds) {
      if (this.error != null) {
         return Future.errorOf(this.error);
      } else {
         FutureValue<Player> future = new FutureValue<>();
         this.seekFutures.add(future);
         // Each call replaces the listener, so the seek-complete callback resolves only the future
         // from the latest seek.
         this.player.setOnSeekCompleteListener(new SeekListener(this, future));
         // Truncates to whole milliseconds; for example, 1.2345 seconds seeks to 1234.
         this.player.seekTo((int)(1000.0 * seconds));
         return future;
      }
   }

   @Override
   public boolean isMuted() {
      return this.muted;
   }

   @Override
   public void setMuted(boolean muted) {
      this.muted = muted;
      if (muted) {
         this.player.setVolume(0.0F, 0.0F);
      } else {
         this.player.setVolume(this.volume, this.volume);
      }
   }

   @Override
   public float getVolume() {
      return this.volume;
   }

   @Override
   public void setVolume(float volume) {
      this.volume = volume;
      if (!this.muted) {
         this.player.setVolume(volume, volume);
      }
   }

   @Override
   public Future<Player> play() {
      // A finished completion future is replaced so that getCompletion after a replay waits for
      // this run.
      if (this.completionFuture.isDone()) {
         this.completionFuture = new FutureValue<>();
      }

      this.player.start();
      // Settles the previous play's future before the field is overwritten.
      this.resolvePlay();
      FutureValue<Player> future = new FutureValue<>();
      this.playFuture = future;
      // PlayCallable yields this player on the current executor. PlayThen then returns the player
      // directly, or returns the new play future while busyCount is above zero.
      return Executor.currentExecutor().submit(new PlayCallable(this)).then(new PlayThen(this, future));
   }

   private void resolvePlay() {
      if (this.playFuture != null) {
         this.playFuture.setResult(this);
      }
   }

   @Override
   public void pause() {
      this.resolvePlay();
      this.player.pause();
   }

   @Nonnull
   @Override
   public Future<Player> getCompletion() {
      return this.completionFuture;
   }

   @Override
   public void release() {
      this.resolvePlay();
      this.player.release();
      if (this.assetStream != null) {
         try {
            this.assetStream.close();
         } catch (IOException ex) {
            Logger.getLogger("AndroidMediaPlayer").log(Level.SEVERE, "Failed to close MP data source", ex);
         } finally {
            // Cleared even when close fails, so the stream is never closed twice.
            this.assetStream = null;
         }
      }
   }

   public void addBusy() {
      this.busyCount++;
   }

   public void removeBusy() {
      this.busyCount--;
   }

   public void resolvePending() {
      // Unlike resolvePlay, this also drops the reference, so later pause or release calls do not
      // set it again.
      if (this.playFuture != null) {
         this.playFuture.setResult(this);
         this.playFuture = null;
      }
   }
}
