// Examples that play the React Native host: each module, got from its package, is called as JS would.
package com.gartatia

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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
    runFor(duration.toLong() / 2)
    call("position") { player.position(it) }
    call("pause") { player.pause(it) }
    call("play") { player.play(it) }
    runFor(duration.toLong())
    call("stop") { player.stop(it) }
  }

  /** -Demail=<email> -Dpassword=<password> */
  @Test
  fun savedLogin() {
    context.resumeActivityWith(SavedPasswords::class.java)
    val login = SavedLoginPackage().createNativeModules(context).first { it.name == "SavedLogin" } as SavedLoginModule
    call("pick") { login.pick(it) }
    call("save") { login.save(System.getProperty("email"), System.getProperty("password"), it) }
    call("pick") { login.pick(it) }
  }
}
