package com.gartatia

import android.media.AudioAttributes
import android.media.MediaPlayer
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.net.HttpURLConnection
import java.net.URL

// Plays an authenticated recording through the system MediaPlayer.
//
// The recording route is called with the bearer token and without following
// redirects (instanceFollowRedirects=false); the Location header it answers
// with is handed to MediaPlayer directly, so the player fetches the file on
// its own. JS gets the duration from the prepared callback and never sees
// the redirect target.

class RecordingPlayerModule(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

  private var player: MediaPlayer? = null
  // Counts releases; a load that sees it move on was replaced or stopped meanwhile.
  private var releases = 0

  override fun getName() = "RecordingPlayer"

  @ReactMethod
  fun load(audioRoute: String, accessToken: String, promise: Promise) {
    // Frees any previous player first, so at most one MediaPlayer is held and a second load
    // replaces the first.
    release()
    val loadAfter = releases
    Thread {
      try {
        // Resolve the URL the backend redirects to.
        val connection = URL(audioRoute).openConnection() as HttpURLConnection
        // The Location header is the file URL for MediaPlayer; following the redirect here would
        // yield a 200, which the status check below rejects.
        connection.instanceFollowRedirects = false
        connection.setRequestProperty("Authorization", "Bearer $accessToken")
        connection.connectTimeout = 10000
        connection.readTimeout = 10000
        val status = connection.responseCode
        val location = connection.getHeaderField("Location")
        connection.disconnect()

        // Only a 3xx with a non-blank Location proceeds; a 200, 401 or 404 rejects with that HTTP
        // status in the message.
        if (status !in 300..399 || location.isNullOrBlank()) {
          promise.reject("unavailable", "Recording unavailable (HTTP $status)")
          return@Thread
        }

        val mp = MediaPlayer()
        mp.setAudioAttributes(
          AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        )
        mp.setDataSource(location)
        mp.setOnCompletionListener { emitEnded() }
        // Duration is in milliseconds, sent as a Double because bridge numbers are doubles.
        mp.setOnPreparedListener { promise.resolve(it.duration.toDouble()) }
        mp.setOnErrorListener { _, what, _ ->
          promise.reject("play_failed", "Player error $what")
          // Returning true marks the error handled, so the completion listener does not fire and
          // emit RecordingPlayerEnded.
          true
        }
        synchronized(this) {
          if (releases != loadAfter) {
            mp.release()
            promise.reject("load_failed", "Released before loaded")
            return@Thread
          }
          player = mp
        }
        mp.prepareAsync()
      } catch (e: Exception) {
        promise.reject("load_failed", e.message, e)
      }
    }.start()
  }

  @ReactMethod
  fun play(promise: Promise) {
    // Calling play before a load has set a player rejects with not_loaded.
    val p = player ?: run { promise.reject("not_loaded", "Nothing loaded"); return }
    p.start()
    promise.resolve(null)
  }

  @ReactMethod
  fun pause(promise: Promise) {
    // Nothing loaded or already paused is a no-op; this always resolves.
    player?.let { if (it.isPlaying) it.pause() }
    promise.resolve(null)
  }

  @ReactMethod
  fun position(promise: Promise) {
    // Resolves 0 when nothing is loaded.
    promise.resolve((player?.currentPosition ?: 0).toDouble())
  }

  @ReactMethod
  fun stop(promise: Promise) {
    release()
    promise.resolve(null)
  }

  override fun invalidate() {
    release()
    super.invalidate()
  }

  @Synchronized
  private fun release() {
    player?.let {
      // isPlaying and stop can throw in some player states; runCatching lets release() still run.
      if (runCatching { it.isPlaying }.getOrDefault(false)) runCatching { it.stop() }
      it.release()
    }
    player = null
    releases++
  }

  private fun emitEnded() {
    ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit("RecordingPlayerEnded", null)
  }

  // Listener stubs for the JS event emitter subscribing to RecordingPlayerEnded.
  @ReactMethod fun addListener(eventName: String) {}
  @ReactMethod fun removeListeners(count: Int) {}
}
