// Examples that play the React Native host's part: they get each module from its package by name and
// call it as JS would, printing what each call resolves or rejects with and each device event.
package com.gartatia

import android.os.Looper
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Example {
  private val context = HostContext(RuntimeEnvironment.getApplication())

  /** -Droute=<recording URL> -Dtoken=<access token> */
  @Test
  fun recording() {
    installMediaDecoder()
    val player = RecordingPlayerPackage().createNativeModules(context).first { it.name == "RecordingPlayer" } as RecordingPlayerModule
    call("play") { player.play(it) }
    val duration = call("load") { player.load(System.getProperty("route"), System.getProperty("token"), it) }.value as? Double ?: return
    call("play") { player.play(it) }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(duration.toLong() / 2))
    call("position") { player.position(it) }
    call("pause") { player.pause(it) }
    call("play") { player.play(it) }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(duration.toLong()))
    call("stop") { player.stop(it) }
  }
}
