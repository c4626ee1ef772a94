/*
 * Drives RecordingPlayerModule against a local RecordingServer, which redirects an authorized
 * /recordings/ request to the WAV file written in setUp. Robolectric's ShadowMediaPlayer decodes
 * that file by its length. Time passes only when runFor idles the main looper, so positions and
 * the end event are exact. Every MediaPlayer the shadow creates is collected, so a test can check
 * that each one reached END, the state that release() leaves a player in.
 */
package com.gartatia

import android.media.MediaPlayer
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import javax.sound.sampled.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class RecordingPlayerTest {
  @get:Rule val folder = TemporaryFolder()
  private val context = HostContext(RuntimeEnvironment.getApplication())
  private val players = ArrayList<MediaPlayer>()
  private lateinit var server: HttpServer
  private lateinit var player: RecordingPlayerModule

  @Before
  fun setUp() {
    // 1.2 s of 8 kHz silence
    val audio = AudioInputStream(ByteArrayInputStream(ByteArray(9600)), AudioFormat(8000f, 8, 1, true, false), 9600)
    AudioSystem.write(audio, AudioFileFormat.Type.WAVE, folder.newFile("a.wav"))
    server = RecordingServer.start(0, "secret", folder.root.toPath())
    installMediaDecoder()
    ShadowMediaPlayer.setCreateListener { mp, _ -> players += mp }
    player = RecordingPlayerPackage().createNativeModules(context).single() as RecordingPlayerModule
  }

  @After
  fun tearDown() = server.stop(0)

  /**
   * Requests name on whichever port the server was given. The then block runs right after load is
   * called, before call starts idling the looper for the result.
   */
  private fun load(name: String, token: String = "secret", then: () -> Unit = {}) =
    call("load") { player.load("http://127.0.0.1:${server.address.port}/recordings/$name", token, it); then() }

  @Test
  fun loadsTheRedirectedFileAndPlaysItToTheEnd() {
    // 1200 ms is the duration the decoder gives for 9600 frames at 8000 Hz.
    assertEquals(1200.0, load("a.wav").value)
    call("play") { player.play(it) }
    runFor(600)
    assertEquals(600.0, call("position") { player.position(it) }.value)
    runFor(600)
    assertEquals(listOf("RecordingPlayerEnded"), context.events)
  }

  @Test
  fun loadRejectsWithTheStatusWhenTheRouteDoesNotRedirect() {
    // With a wrong token the server answers 401 instead of a 302 redirect.
    val wrongToken = load("a.wav", "wrong")
    assertEquals("unavailable", wrongToken.code)
    assertEquals("Recording unavailable (HTTP 401)", wrongToken.message)
  }

  @Test
  fun withNothingLoadedPlayRejectsWhilePauseAndPositionResolve() {
    assertEquals("not_loaded", call("play") { player.play(it) }.code)
    assertNull(call("pause") { player.pause(it) }.code)
    assertEquals(0.0, call("position") { player.position(it) }.value)
  }

  @Test
  fun aLaterLoadOrStopReleasesEveryEarlierPlayer() {
    load("a.wav")
    load("a.wav") { load("a.wav") }
    // Four players are created in all, one of them by the inner load inside a then block. Calling
    // stop right after the last load makes that load reject with load_failed.
    assertEquals("load_failed", load("a.wav") { player.stop(JsPromise("stop").promise) }.code)
    assertEquals(List(4) { ShadowMediaPlayer.State.END }, players.map { shadowOf(it).state })
  }

  @Test
  fun playerErrorRejectsAndNoEndFollows() {
    // The error is scheduled 300 ms into the 1200 ms file, so running for 1500 ms passes both the
    // error and the point where the end would have come.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1200, 0).apply { scheduleErrorAtOffset(300, 1, 0) } }
    val load = load("a.wav")
    call("play") { player.play(it) }
    runFor(1500)
    assertEquals("play_failed", load.code)
    assertEquals(listOf<String>(), context.events)
  }
}
